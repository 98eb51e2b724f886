/*
 * Holds one project or context as an id, name, color, class and sort key, all set in the
 * constructor. toString yields the name, so the object displays as its name wherever it becomes
 * text.
 */
package com.meldalin.mobile;

// Code relative to projects and contexts
public class Project {
    private final String id;
    private final String name;
    private final String color;
    private String clazz;
    private int sort;


    public Project(String id, String name, String color, String clazz, int sort) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.clazz = clazz;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    public String getId() {
        return this.id;
    }

    public String getColor() {
        // An empty color reads back as null, so callers only need to test for null; the stored
        // color itself must not be null.
        return this.color.equals("") ? null : this.color;
    }

    public String getClazz() {
        return this.clazz;
    }

    public int getSort() {
        return this.sort;
    }
}
