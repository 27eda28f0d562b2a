/*
 * Holds a single id string, which is null until it is set.
 */
package com.zalrabex.read.model.bean;

public class RegisterDevice {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
