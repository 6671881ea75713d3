/*
 * Video gallery owned by an AvmItem row, exposed through GalleryItem so it can be listed beside
 * other gallery kinds. Its videos are VideoItem rows whose column points back to this row's id,
 * and the first of them supplies the thumbnail.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "VideoGalleryItem")
public class VideoGalleryItem extends Model implements GalleryItem
{
    @Column(name = "explanation")  public String explanation;
    @Column(name = "title")        public String title;
    @Column(name = "avmitem")      public AvmItem avmitem;

    /**
     * getMany selects VideoItem rows whose "VideoGalleryItem" column holds this row's id.
     */
    public List<VideoItem> videoitems() {
        return getMany(VideoItem.class, "VideoGalleryItem");
    }

    /**
     * Every gallery whose avmitem column equals the owner's row id; the owner must be non-null.
     */
    public static List<VideoGalleryItem> getAll(AvmItem avmitem)
    {
        return new Select().from(VideoGalleryItem.class).where("avmitem = ?", avmitem.getId()).execute();
    }
    @Override
    public String getName() {
        return title;
    }
    /**
     * Formats the first video's id into a thumbnail address; with no videos, get(0) throws, the
     * catch swallows it and null is returned.
     */
    @Override
    public String getUrl() {
        String url =null;
        try {
            url = String.format("http://img.youtube.com/vi/%s/0.jpg", videoitems().get(0).videoid);
        }
        catch (Exception e)
        {}
        return url;
    }

    @Override
    public boolean isImageGallery() {
        return false;
    }

    @Override
    public boolean isVideoGallery() {
        return true;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
