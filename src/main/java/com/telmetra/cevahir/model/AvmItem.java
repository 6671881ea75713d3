/*
 * Stores one shopping mall: contact data, coordinates, app store links and a store_version number.
 * It is the parent row for the other models in this package. Each relation method fetches the
 * child rows whose AvmItem foreign-key column holds this mall's local id; these are the same rows
 * that the children's static getAll(avmitem) methods select. avmid is the server's identifier,
 * while getId is the local row id used in those links.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmItem")
public class AvmItem extends Model {
	//model vars
	@Column(name = "avmid")
	public int avmid;

	@Column(name = "name")
	public String name;
	@Column(name = "address")
	public String address;
	@Column(name = "latitude")
	public Double latitude;
	@Column(name = "longitude")
	public Double longitude;
	@Column(name = "cinema_phone")
	public String cinema_phone;
	@Column(name = "phone")
	public String phone;
	@Column(name = "mail")
	public String mail;
	@Column(name = "itunes")
	public String itunes;
	@Column(name = "googleplay")
	public String googleplay;
	
	@Column(name = "store_version")
	public int store_version;
	@Column(name = "buy_ticket")
	public String buy_ticket;
	
	//relations
	public List<ImageGalleryItem> imagegalleryitems() {
		return getMany(ImageGalleryItem.class, "AvmItem");
	}
	public List<VideoGalleryItem> videogalleryitems() {
		return getMany(VideoGalleryItem.class, "AvmItem");
	}
	public List<FloorItem> flooritems() {
		return getMany(FloorItem.class, "AvmItem");
	}
	public List<AvmCategoryItem> categoryitems() {
		return getMany(AvmCategoryItem.class, "AvmItem");
	}
	
	public List<AvmStoreItem> storeitems() {
		return getMany(AvmStoreItem.class, "AvmItem");
	}
	public List<AvmEventItem> eventitems() {
		return getMany(AvmEventItem.class, "AvmItem");
	}
	public List<AvmPromotionItem> promotionitems() {
		return getMany(AvmPromotionItem.class, "AvmItem");
	}
	public List<AvmFunItem> funitems() {
		return getMany(AvmFunItem.class, "AvmItem");
	}
	public List<AvmCinemaItem> cinemaitems(){
		return getMany(AvmCinemaItem.class, "AvmItem");
	}
	public List<AvmHizmetItem> hizmetitems(){
		return getMany(AvmHizmetItem.class, "AvmItem");
	}

	//runtime functions
	public static AvmItem getOne(int avmid) {
		return new Select()
			.from(AvmItem.class)
			.where("avmid = ?", avmid)
			.executeSingle();
	}

	public static List<AvmItem> getAll() {
		// No filter or order is set, so every stored mall comes back in database order.
		return new Select()
			.from(AvmItem.class)
			.execute();
	}
}
