/*
 * Stores mall events and exposes them through GuncelItem, so events and promotions can be listed
 * the same way. Queries select by mall or by eventid, and getAllNonEmpty drops rows without a
 * title.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmEventItem")
public class AvmEventItem extends Model implements GuncelItem {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "eventid")
	public int eventid;
	
	@Column(name = "start_time")
	public String start_time;
	@Column(name = "end_time")
	public String end_time;
	
	@Column(name = "title")
	public String title;
	@Column(name = "small_image")
	public String small_image;
	@Column(name = "big_image")
	public String big_image;
	@Column(name = "explanation")
	public String explanation;

	//runtime functions
	public static List<AvmEventItem> getAll(AvmItem avmitem) {
		return new Select()
			.from(AvmEventItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}
	
	public static List<AvmEventItem> getAllNonEmpty(AvmItem avmItem){
		return new Select()
			.from(AvmEventItem.class)
			.where("avmitem = ? AND title != ?", avmItem.getId(), "")
			.execute();
	}
	
	public static AvmEventItem getOne(int eventid) {
		return new Select()
			.from(AvmEventItem.class)
			.where("eventid = ?", eventid)
			.executeSingle();
	}

	/**
	 * The GuncelItem id is the server eventid, which getOne expects, not the local row id from
	 * getId.
	 */
	@Override
	public int id() {
		return eventid;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public String getImageUrl(){
		return small_image;
	}

	@Override
	public String getStartDate() {
		return start_time;
	}
}
