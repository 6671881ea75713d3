/*
 * Selectable interest option stored per User, with a privateinterestid kept apart from the row id
 * and an isselected flag.
 */
package com.telmetra.cevahir.model.loyalty;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PrivateInterest")
public class PrivateInterest extends Model
{
    @Column(name = "title")                public String title;
    @Column(name = "privateinterestid")    public int privateinterestid;
    @Column(name = "isselected")           public Boolean isselected;
    @Column(name = "user")                 public User user;

    /**
     * Returns the interests whose user column equals the user's row id, selected or not; user must
     * be non-null.
     */
    public static List<PrivateInterest> getAll(User user)
    {
        return new Select().from(PrivateInterest.class).where("user = ?", user.getId()).execute();
    }

}
