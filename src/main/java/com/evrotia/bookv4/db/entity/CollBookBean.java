/*
 * Serializable record of one shelved book — id, title and an update flag — with public fields plus
 * setters.
 */
package com.evrotia.bookv4.db.entity;

import java.io.Serializable;

/**
 * 本地书籍库中的一本书
 */
public class CollBookBean implements Serializable {
    public String _id;
    public String title;
    public boolean isUpdate;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
