/*
 * Every field is text except tags, so status here is a string, unlike BookInfo's int status. A
 * field missing from the JSON stays null, including the tags list.
 */
package com.zalrabex.read.model.bean;

import java.util.List;

/**
 * What a bookstore entry's extra JSON holds.
 */
public class Extra {

    private String status;
    private String desc;
    private List<String> tags;
    private String cate;
    private String bid;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }
}
