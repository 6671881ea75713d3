/*
 * Loyalty campaign rows stored per User, holding text, image references, a start and end time, a
 * read flag and QR gift state. Rows are fetched either as the whole set for one user, matched on
 * the user's row id, or singly by privatecampaignid.
 */
package com.telmetra.cevahir.model.loyalty;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PrivateCampaign")
public class PrivateCampaign extends Model
{
    @Column(name = "title")              public String title;
    @Column(name = "explanation")        public String explanation;
    /**
     * Separate from the ActiveAndroid row id that getId() returns; getOne matches on this column
     * instead.
     */
    @Column(name = "privatecampaignid")  public int privatecampaignid;
    @Column(name = "big_image")          public String big_image;
    @Column(name = "small_image")        public String small_image;
    @Column(name = "qr_code")            public String qr_code;
    /**
     * Start and end times are kept as strings, and nothing here parses or compares them.
     */
    @Column(name = "start_time")         public String start_time;
    @Column(name = "end_time")           public String end_time;
    /**
     * Wrapper Booleans stay null until set, so unboxing an unset flag throws.
     */
    @Column(name = "isread")             public Boolean isread;
    @Column(name = "user")               public User user;
    @Column(name = "qr_code_success")    public String qr_code_success;
    @Column(name = "qr_code_hint")       public String qr_code_hint;
    @Column(name = "qr_code_enabled")    public Boolean qr_code_enabled;
    @Column(name = "qr_gift_id")         public String qr_gift_id;
    @Column(name = "qr_gift_won")        public Boolean qr_gift_won;
    @Column(name = "qr_gift_taken")      public Boolean qr_gift_taken;

    public static List<PrivateCampaign> getAll(User user)
    {
        return new Select().from(PrivateCampaign.class).where("user = ?", user.getId()).execute();
    }

    /**
     * executeSingle yields one matching row, or null when no row has this privatecampaignid.
     */
    public static PrivateCampaign getOne(Integer pid)
    {
        return new Select().from(PrivateCampaign.class).where("privatecampaignid = ?", pid).executeSingle();
    }
}
