/*
 * Stores a mall's shop categories with Turkish and English names and a hint word, and picks out
 * the eating categories. getAllEatingCategoryIDs runs getAll, keeps the rows whose hint is one of
 * five fixed words, and returns their cid values. AvmStoreItem matches those values against each
 * store's category list. The language is read from the device's default locale on every call.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Table(name = "AvmCategoryItem")
public class AvmCategoryItem extends Model {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "name")
	public String name;
	@Column(name = "eng_name")
	public String eng_name;
	@Column(name = "cid")
	public Integer cid;

	@Column(name = "hint")
	public String hint; 
	
	/**
	 * Any language other than "tr", such as "de", gets eng_name.
	 */
	public String getNameByLanguage(){
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("tr"))
			return name;
		else
			return eng_name;
	}
	
	//runtime functions
	public static List<AvmCategoryItem> getAll(
			AvmItem avmitem) {
		// Ordered by cid, so the ID array built from this list keeps that order.
		return new Select()
			.from(AvmCategoryItem.class)
			.where("avmitem = ?", avmitem.getId())
			.orderBy("cid ASC")
			.execute();
	}
	
	public static List<AvmCategoryItem> getAllSortedByLanguage(
			AvmItem avmitem) {
		
		From selectClause = new Select()
			.from(AvmCategoryItem.class)
			.where("avmitem = ?", avmitem.getId());
		
		// Uses the same locale test as getNameByLanguage, so the list is sorted by the name the
		// user sees.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("tr"))
			return selectClause.orderBy("name ASC").execute();
		else
			return selectClause.orderBy("eng_name ASC").execute();
	}
	
	public static List<AvmCategoryItem> getAllEatingCategories(
			AvmItem avmitem) {
		List<AvmCategoryItem> categories = getAll(avmitem);
		String[] eatingHints = new String[] {
			"eating",
			"dining",
			"restaurant",
			"cafe",
			"drink",
		};
		List<AvmCategoryItem> filteredOnes = new ArrayList<AvmCategoryItem>();
	
		for(int i=0; i < categories.size(); ++i) {
			boolean found = false;
			AvmCategoryItem categoryItem = categories.get(i);
			for(int j=0; j < eatingHints.length; ++j) {
				String hint = eatingHints[j];
				// matches needs the whole hint to fit the word as a regular expression, so "cafe"
				// is kept but "cafe bar" is not. A null hint throws NullPointerException here.
				if(categoryItem.hint.matches(hint)==true){
					found = true; 
					break;
				}
			}
			if(found==true)
				filteredOnes.add(categoryItem);
		}
		
		return filteredOnes;
	}
	
	public static Integer[] getAllEatingCategoryIDs(
			AvmItem avmitem) {
		List<AvmCategoryItem> categories = getAllEatingCategories(avmitem);
		// Same length as the filtered list. An empty result gives an empty array, which
		// AvmStoreItem turns into a storeid -1 query.
		Integer[] ids = new Integer[categories.size()];

		for(int i=0; i < categories.size(); ++i) {
			AvmCategoryItem categoryItem = categories.get(i);
			ids[i] = categoryItem.cid;
		}
		
		return ids;
	}
}
