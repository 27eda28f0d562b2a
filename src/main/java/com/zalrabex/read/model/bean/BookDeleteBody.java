/*
 * A request body holding the ids to remove. The list is kept as given, and the no-argument
 * constructor with the setter lets a converter fill it.
 */
package com.zalrabex.read.model.bean;

import java.util.List;

/**
 * The body of DELETE books/favs: the book ids to drop from the favourites.
 */
public class BookDeleteBody {

    private List<String> bids;

    public BookDeleteBody() {
    }

    public BookDeleteBody(List<String> bids) {
        this.bids = bids;
    }

    public List<String> getBids() {
        return bids;
    }

    public void setBids(List<String> bids) {
        this.bids = bids;
    }
}
