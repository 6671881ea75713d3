/*
 * Stores a mall's entertainment spots in Turkish and English. Each spot is linked to a store by
 * storeid and storename and placed on the map by LocationItem rows. locationitems and
 * LocationItem.getAllFunLocations reach the same rows from the two ends of the link.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmFunItem")
public class AvmFunItem extends Model {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "title")
	public String title;
	@Column(name = "title_eng")
	public String title_eng;
	@Column(name = "funid")
	public int funid;
	@Column(name = "small_image")
	public String small_image;
	@Column(name = "big_image")
	public String big_image;
	@Column(name = "storeid")
	public int storeid;
	@Column(name = "storename")
	public String storename;
	@Column(name = "explanation")
	public String explanation;
	@Column(name = "explanation_eng")
	public String explanation_eng;

	//runtime functions
	public List<LocationItem> locationitems() {
		// getMany selects the LocationItem rows whose AvmFunItem column holds this row's local id.
		return getMany(LocationItem.class, "AvmFunItem");
	}
	
	public static List<AvmFunItem> getAll(AvmItem avmitem) {
		return new Select()
			.from(AvmFunItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}

	/**
	 * Matches funid across all malls and returns the first row found.
	 */
	public static AvmFunItem getOne(int funid) {
		return new Select()
			.from(AvmFunItem.class)
			.where("funid = ?", funid)
			.executeSingle();
	}
}
