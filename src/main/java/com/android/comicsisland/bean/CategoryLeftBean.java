package com.android.comicsisland.bean;

/**
 * A category in the left column of the novel category screens; selected is "1" for the chosen one.
 */
public class CategoryLeftBean {
    public String id;
    public String name;
    public String selected;

    public CategoryLeftBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CategoryLeftBean(String id, String name, String selected) {
        this(id, name);
        this.selected = selected;
    }
}
