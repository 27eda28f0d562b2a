/*
 * A category node with an int id, a name and an optional list of child categories, so one object
 * can hold a whole tree. The two-argument constructor builds a node whose children list stays
 * null.
 */
package com.zalrabex.read.model.bean;

import java.util.List;

public class Category {

    private int id;
    private String name;
    private List<Category> children;

    public Category() {
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Category> getChildren() {
        return children;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }
}
