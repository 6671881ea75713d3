/*
 * Lets image galleries, video galleries and section entries share one interface.
 */
package com.telmetra.cevahir.model;

public interface GalleryItem {
	public String getName();
	public String getUrl();
	public boolean isImageGallery();
	public boolean isVideoGallery();
	public boolean isSection();
}
