/*
 * Store entry linked to a User, holding a storeid separate from the row id, and a name.
 */
package com.telmetra.cevahir.model.loyalty;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PrivateStore")
public class PrivateStore extends Model
{
    @Column(name = "storeid")   public int storeid;
    @Column(name = "name")      public String name;
    @Column(name = "user")      public User user;

    /**
     * Returns the stores whose user column equals the user's row id; user must be non-null.
     */
    public static List<PrivateStore> getAll(User user)
    {
        return new Select().from(PrivateStore.class).where("user = ?", user.getId()).execute();
    }

}
