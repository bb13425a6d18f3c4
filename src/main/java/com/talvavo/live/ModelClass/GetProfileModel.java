/*
 * Mutable holder for one search result, filled field by field through setters and read back when a
 * card is drawn; every value, age and distance included, is kept as text.
 */
package com.talvavo.live.ModelClass;

/**
 * One person of the search results, shown as a swipe card.
 */
public class GetProfileModel {

    /**
     * Package-private fields with no defaults: any setter that is never called leaves its field
     * null, so readers must allow for null.
     */
    String name, age, description, distance, picture, like_status, user_id, work;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
