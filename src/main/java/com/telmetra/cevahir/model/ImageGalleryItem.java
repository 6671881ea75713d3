/*
 * Stores a mall's photo galleries and exposes them through GalleryItem, using the first photo as
 * the gallery's cover URL. The photos are ImageItem rows linked back through imagegalleryitem.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ImageGalleryItem")
public class ImageGalleryItem extends Model implements GalleryItem {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "title")
	public String title;
	@Column(name = "explanation")
	public String explanation;
	
	//relations
	public List<ImageItem> imageitems() {
		return getMany(ImageItem.class, "ImageGalleryItem");
	}

	//runtime functions
	public static List<ImageGalleryItem> getAll(AvmItem avmitem) {
		return new Select()
			.from(ImageGalleryItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getUrl() {
		String url = null;
		
		try {
			// image_item holds a path that is appended to a fixed media host. An empty gallery
			// makes get(0) throw; that or any other exception yields null instead of a URL.
			url = "http://media.example" + imageitems().get(0).image_item;
		} catch(Exception err) {
			url = null;
		}
		
		return url;
	}

	@Override
	public boolean isImageGallery() {
		// Fixed flags mark this as an image gallery and never as a video gallery or a section.
		return true;
	}

	@Override
	public boolean isVideoGallery() {
		return false;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
