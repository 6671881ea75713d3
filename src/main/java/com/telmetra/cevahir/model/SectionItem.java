package com.telmetra.cevahir.model;

/**
 * A header row among the galleries: it has a name and nothing to open.
 */
public class SectionItem implements GalleryItem {
	private final String name;

	public SectionItem(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public boolean isImageGallery() {
		return false;
	}

	@Override
	public boolean isVideoGallery() {
		return false;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
