/*
 * Holds the default search word. SerializedName ties the JSON key to the renamed field when Gson
 * reads and when it writes.
 */
package com.zalrabex.read.model.bean;

import com.google.gson.annotations.SerializedName;

public class HotSearch {

    /** The default search word; "default" is a Java keyword, hence the name. */
    @SerializedName("default")
    private String defaultX;

    public String getDefaultX() {
        return defaultX;
    }

    public void setDefaultX(String defaultX) {
        this.defaultX = defaultX;
    }
}
