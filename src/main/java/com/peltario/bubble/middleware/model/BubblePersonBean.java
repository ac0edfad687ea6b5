package com.peltario.bubble.middleware.model;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Who speaks in a bubble story: name, head picture and the colour of the name.
 */
public class BubblePersonBean {
    private String name;
    private String img;
    private String color;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    /** The person's colour, or defColor when the person has none. */
    public int getColor(String defColor) {
        return Color.parseColor(TextUtils.isEmpty(color) ? defColor : color);
    }
}
