/*
 * Local loyalty profile row holding identity fields and login identifiers. Campaign, message,
 * interest and store rows point to it through their user column, and the list methods fetch those
 * children by this row's id. getUser treats the table as holding a single current user.
 */
package com.telmetra.cevahir.model.loyalty;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "User")
public class User extends Model
{
    @Column(name = "name")        public String name;
    @Column(name = "surname")     public String surname;
    @Column(name = "mail")        public String mail;
    @Column(name = "birthday")    public String birthday;
    @Column(name = "gender")      public String gender;
    @Column(name = "userType")    public String userType;
    @Column(name = "facebookID")    public String facebookID;
    @Column(name = "facebookToken")     public String facebookToken;
    @Column(name = "cmsID")    public String cmsID;
    @Column(name = "cmsPassword")     public String cmsPassword;

    /**
     * Each list method runs getMany on the child class, selecting rows whose "User" column holds
     * this row's id.
     */
    public List<PrivateCampaign> privatecampaigns() {
        return getMany(PrivateCampaign.class, "User");
    }
    public List<PrivateMessage> privatemessages() {
        return getMany(PrivateMessage.class, "User");
    }
    public List<PrivateInterest> privateinterests() {
        return getMany(PrivateInterest.class, "User");
    }
    public List<PrivateStore> privatestores() {
        return getMany(PrivateStore.class, "User");
    }

    /**
     * Returns the first row the unordered query yields, or null when the table is empty, so
     * callers must check for null; any further rows are ignored.
     */
    public static User getUser()
    {
        List<User> userList = new Select().from(User.class).execute();
        if(userList != null && userList.size() > 0) {
            return userList.get(0);
        } else {
            return null;
        }
    }

}
