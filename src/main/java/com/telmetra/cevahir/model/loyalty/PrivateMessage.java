/*
 * Message row stored per User, with its own privatemessageid separate from the row id, and an
 * isread flag.
 */
package com.telmetra.cevahir.model.loyalty;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PrivateMessage")
public class PrivateMessage extends Model
{
    @Column(name = "title")               public String title;
    @Column(name = "explanation")         public String explanation;
    @Column(name = "privatemessageid")    public int privatemessageid;
    @Column(name = "isread")              public Boolean isread;
    @Column(name = "user")                public User user;

    /**
     * Returns every message whose user column equals the user's row id, read and unread alike;
     * user must be non-null.
     */
    public static List<PrivateMessage> getAll(User user)
    {
        return new Select().from(PrivateMessage.class).where("user = ?", user.getId()).execute();
    }

}
