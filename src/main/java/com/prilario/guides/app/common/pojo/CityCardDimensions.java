/*
 * Holds the four pixel measures of a city card as plain mutable ints with no checks. Each is 0
 * until set, and nothing keeps width, height and the two paddings consistent with each other, so
 * callers must set all four before use.
 */
package com.prilario.guides.app.common.pojo;

/**
 * Size and padding of the city card, in pixels.
 */
public class CityCardDimensions {
    private int width;
    private int height;
    private int verticalPadding;
    private int horizontalPadding;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
