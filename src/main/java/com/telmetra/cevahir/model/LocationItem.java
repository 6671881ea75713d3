/*
 * Stores map positions as x, y and z values for stores, fun spots and service points. Each row
 * points to its owner through one of three foreign-key columns. Each query selects by one of those
 * columns using the owner's local row id.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocationItem")
public class LocationItem extends Model {
	//model vars
	@Column(name = "avmstoreitem")
	public AvmStoreItem avmstoreitem;
	@Column(name = "avmfunitem")
	public AvmFunItem avmfunitem;
	@Column(name = "avmhizmetitem")
	public AvmHizmetItem avmhizmetitem;

	/**
	 * Boxed Integers, so a coordinate may be null when it was not stored.
	 */
	@Column(name = "x")
	public Integer x;
	@Column(name = "y")
	public Integer y;
	@Column(name = "z")
	public Integer z;

	//runtime functions
	public static List<LocationItem> getAllHizmetLocations(AvmHizmetItem hizmetitem) {
		return new Select()
			.from(LocationItem.class)
			.where("avmhizmetitem = ?", hizmetitem.getId())
			.execute();
	}

	public static List<LocationItem> getAllStoreLocations(AvmStoreItem storeitem) {
		return new Select()
			.from(LocationItem.class)
			.where("avmstoreitem = ?", storeitem.getId())
			.execute();
	}

	public static List<LocationItem> getAllFunLocations(AvmFunItem funitem) {
		return new Select()
			.from(LocationItem.class)
			.where("avmfunitem = ?", funitem.getId())
			.execute();
	}
}
