/*
 * Stores one mall's films with show times, ticket link, images and credits; each row is tied to
 * its mall through the avmitem column. getAll lists a mall's films and getOne finds a film by
 * cinemaid.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmCinemaItem")
public class AvmCinemaItem extends Model {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "seans")
	public String seans;
	@Column(name = "mybilet")
	public String mybilet;
	
	@Column(name = "title")
	public String title;
	@Column(name = "big_image")
	public String big_image;
	@Column(name = "small_image")
	public String small_image;
	@Column(name = "explanation")
	public String explanation;
	@Column(name = "director")
	public String director;
	@Column(name = "genre")
	public String genre;
	@Column(name = "casting")
	public String casting;
	@Column(name = "cinemaid")
	public int cinemaid;
	
	@Column(name = "trailer")
	public String trailer;

	//runtime functions
	public static List<AvmCinemaItem> getAll(AvmItem avmitem) {
		// No orderBy is set, so rows come back in whatever order the database gives.
		return new Select()
			.from(AvmCinemaItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}

	/**
	 * cinemaid is not limited to one mall here; if several rows share it, executeSingle returns
	 * only the first.
	 */
	public static AvmCinemaItem getOne(int cinemaid) {
		return new Select()
			.from(AvmCinemaItem.class)
			.where("cinemaid = ?", cinemaid)
			.executeSingle();
	}
}
