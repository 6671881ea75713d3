/*
 * Stores a mall's floor plans, with one image URL per language and a floor number, and picks the
 * image to show for the device language.
 */
package com.telmetra.cevahir.model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;
import java.util.Locale;

@Table(name = "FloorItem")
public class FloorItem extends Model {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "image")
	public String image;
	@Column(name = "image_eng")
	public String image_eng;
	
	@Column(name = "floor_no")
	public Integer floor_no;
	
	public String getImageByLanguage(){
		String imgUrl;
		
		// Only "en" gets the English plan; any other language, such as "de", gets image.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
			// An English locale falls back to image when image_eng is null or empty, so a missing
			// English plan shows the default one.
			if(image_eng == null || image_eng.isEmpty()){
				imgUrl = image;
				Log.d("FLOORIMG", "using tr");				
			}else{
				imgUrl = image_eng;
				Log.d("FLOORIMG", "using eng");
			}
		}else{
			imgUrl = image;
			Log.d("FLOORIMG", "using tr");
		}
		
		return imgUrl;
	}

	//runtime functions
	public static List<FloorItem> getAll(AvmItem avmitem) {
		return new Select()
			.from(FloorItem.class)
			.where("avmitem = ?", avmitem.getId())
			.execute();
	}
}
