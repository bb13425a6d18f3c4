package com.talvavo.live.ModelClass;

/**
 * One slider question: its code, its text and the count the user gives it.
 */
public class Interest {

    String code, name, question_id;
    int count;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
