/*
 * Stores a mall's service points with titles, image and text in two languages. Their map positions
 * are LocationItem rows that point back through avmhizmetitem.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmHizmetItem")
public class AvmHizmetItem extends Model {
	@Column(name = "avmitem")
	public AvmItem avmitem;
	
	//model vars
	@Column(name = "hizmetid")
	public int hizmetid;
	
	@Column(name = "title")
	public String title;
	@Column(name = "title_eng")
	public String title_eng;
	@Column(name = "small_image")
	public String small_image;
	@Column(name = "explanation")
	public String explanation;
	@Column(name = "explanation_eng")
	public String explanation_eng;

	//runtime functions
	public List<LocationItem> locationitems() {
		// Returns the same rows as LocationItem.getAllHizmetLocations(this), found through the
		// foreign-key column name.
		return getMany(LocationItem.class, "AvmHizmetItem");
	}

	public static List<AvmHizmetItem> getAll(AvmItem avmitem) {
		return new Select()
			.from(AvmHizmetItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}

	public static AvmHizmetItem getOne(
		int hizmetid
	) {
		// hizmetid is looked up across all malls, and only the first match is returned.
		return new Select()
			.from(AvmHizmetItem.class)
			.where("hizmetid = ?", hizmetid)
			.executeSingle();
	}
}
