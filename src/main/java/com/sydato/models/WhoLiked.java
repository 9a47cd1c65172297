/*
 * Identifies the liked object by a NaturalKey content type plus an id; only those two have
 * setters, while count and the users come from loading.
 */
package com.sydato.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The people who like a post or photo: how many, and those the server lists. */
public class WhoLiked implements Serializable {
    private NaturalKey.ContentType contentType;
    private int objectId;
    private int count;
    private List<User> userList;

    public NaturalKey.ContentType getContentType() {
        return contentType;
    }

    public void setContentType(NaturalKey.ContentType contentType) {
        this.contentType = contentType;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getCount() {
        return count;
    }

    public List<User> getUserList() {
        // Created lazily, so callers always get a list they can add to, never null; every call
        // returns the same list.
        if (userList == null) {
            userList = new ArrayList<>();
        }
        return userList;
    }
}
