/*
 * Stores one photo of a gallery, with its path and description, linked to its ImageGalleryItem
 * row. getAllImages selects the same rows as ImageGalleryItem.imageitems.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ImageItem")
public class ImageItem extends Model {
	//model vars
	@Column(name = "imagegalleryitem")
	public ImageGalleryItem imagegalleryitem;

	@Column(name = "image_item")
	public String image_item;
	@Column(name = "imagedesc")
	public String imagedesc;

	//runtime functions
	public static List<ImageItem> getAllImages(ImageGalleryItem imagegalleryitem) {
		return new Select()
			.from(ImageItem.class)
			.where("imagegalleryitem = ?", imagegalleryitem.getId())
			.execute();
	}
}
