/*
 * One video, identified by videoid, linked to its gallery through the videogalleryitem column
 * holding that gallery's row id.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "VideoItem")
public class VideoItem extends Model {
    @Column(name = "videoid")            public String videoid;
    @Column(name = "title")              public String title;
    @Column(name = "videogalleryitem")   public VideoGalleryItem videogalleryitem;

    /**
     * Lists videos whose videogalleryitem column equals the gallery's row id; the gallery must be
     * non-null.
     */
    public static List<VideoItem> getAllVideos(VideoGalleryItem videogalleryitem)
    {
        return new Select().from(VideoItem.class).where("videogalleryitem = ?", videogalleryitem.getId()).execute();
    }



}
