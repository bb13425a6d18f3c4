/*
 * Holds the image reference for a single slide, with a plain getter and setter.
 */
package com.talvavo.live.ModelClass;

public class DataModel
{
    String slideImage;

    public String getSlideImage() {
        return slideImage;
    }

    public void setSlideImage(String slideImage) {
        this.slideImage = slideImage;
    }
}
