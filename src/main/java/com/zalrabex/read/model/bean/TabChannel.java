/*
 * A tab's name and its typeId, both strings kept as given and null until set, each with a getter
 * and setter.
 */
package com.zalrabex.read.model.bean;

/**
 * A bookstore tab; typeId is also the id of the bookstore page it shows.
 */
public class TabChannel {

    private String typeId;
    private String name;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
