/*
 * Stores a mall's promotions, each optionally tied to a store by storeid and storename, and
 * exposes them through GuncelItem next to events. The queries mirror AvmEventItem, plus
 * getByStore.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmPromotionItem")
public class AvmPromotionItem extends Model implements GuncelItem {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "promotionid")
	public int promotionid;
	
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
	@Column(name = "storeid")
	public int storeid;
	@Column(name = "storename")
	public String storename;

	//runtime functions
	public static List<AvmPromotionItem> getAll(AvmItem avmitem) {
		return new Select()
			.from(AvmPromotionItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}
	
	public static List<AvmPromotionItem> getAllNonEmpty(AvmItem avmItem){
		return new Select()
			.from(AvmPromotionItem.class)
			.where("avmitem = ? AND title != ?", avmItem.getId(), "")
			.execute();
	}
	
	public static AvmPromotionItem getOne(int promotionid) {
		return new Select()
			.from(AvmPromotionItem.class)
			.where("promotionid = ?", promotionid)
			.executeSingle();
	}
	
	/**
	 * storename must match exactly, including case and spacing. When a store has several
	 * promotions, only the first row is returned.
	 */
	public static AvmPromotionItem getByStore(String storename){
		return new Select()
			.from(AvmPromotionItem.class)
			.where("storename = ?", storename)
			.executeSingle();
	}

	/**
	 * Returns the server promotionid, which is what getOne expects, not the local row id.
	 */
	@Override
	public int id() {
		return promotionid;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public String getImageUrl(){
		// GuncelItem gets small_image; big_image is not exposed through the interface.
		return small_image;
	}
	
	@Override
	public String getStartDate(){
		return start_time;
	}
}
