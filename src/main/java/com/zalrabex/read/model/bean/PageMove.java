/*
 * A page title with its bookstore rows; each BookStore in list picks its own layout from its
 * module.
 */
package com.zalrabex.read.model.bean;

import java.util.List;

/**
 * A titled page of bookstore rows.
 */
public class PageMove {

    private String title;
    private List<BookStore> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BookStore> getList() {
        return list;
    }

    public void setList(List<BookStore> list) {
        this.list = list;
    }
}
