/*
 * Shared view of events and promotions: id, title, image URL and start date.
 */
package com.telmetra.cevahir.model;

public interface GuncelItem {
	int id();
	String getTitle();
	String getImageUrl();
	String getStartDate();
}
