/*
 * Stores a mall's shops and finds them by mall, by name prefix and by category. categoryids holds
 * a store's category cids as a space-separated list, so each id is matched with four LIKE
 * patterns: at the start, at the end, in the middle, or as the whole value. The eating queries
 * take their ids from AvmCategoryItem.getAllEatingCategoryIDs and OR together the patterns for all
 * of them. Every list is sorted by name with the LOCALIZED collation.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AvmStoreItem")
public class AvmStoreItem extends Model {
	//model vars
	@Column(name = "avmitem")
	public AvmItem avmitem;

	@Column(name = "storeid")
	public int storeid;
	/**
	 * For example "3 12 40" lists three categories, and id 12 is found in it through the "% 12 %"
	 * pattern.
	 */
	@Column(name = "categoryids")
	public String categoryids;
	
	@Column(name = "name")
	public String name;
	@Column(name = "logo")
	public String logo;
	@Column(name = "telephone")
	public String telephone;
	@Column(name = "email")
	public String email;
	@Column(name = "web")
	public String web;
	@Column(name = "facebook")
	public String facebook;
	
	//relations
	public List<LocationItem> locationitems() {
		return getMany(LocationItem.class, "AvmStoreItem");
	}

	//runtime functions
	public static List<AvmStoreItem> getAllForStoreList(AvmItem avmItem) {
		// Builds the same query as getAllForNavigationList.
		return new Select()
			.from(AvmStoreItem.class)
			.where("avmitem = ?", avmItem.getId())
			.orderBy("name COLLATE LOCALIZED ASC")
			.execute();
	}
	
	public static List<AvmStoreItem> getAllForNavigationList(AvmItem avmItem) {
		return new Select()
			.from(AvmStoreItem.class)
			.where("avmitem = ?", avmItem.getId())
			.orderBy("name COLLATE LOCALIZED ASC")
			.execute();
	}
	
	/**
	 * Prefix search on name; see _generateSearchText.
	 */
	public static List<AvmStoreItem> getAllWithFiltered(AvmItem avmItem, String search){
		return new Select()
			.from(AvmStoreItem.class)
			.where("avmitem = ? AND name LIKE ?", avmItem.getId(), _generateSearchText(search))			
			.orderBy("name COLLATE LOCALIZED ASC")
			.execute();
	}
	
	public static List<AvmStoreItem> getByCategoryID(
		AvmItem avmItem,
		Integer categoryID
	) {
		// Passing null as search leaves out the name filter.
		return _getByCategoryID(avmItem, categoryID, null).orderBy("name COLLATE LOCALIZED ASC").execute();
	}

	public static List<AvmStoreItem> getByCategoryIDWithFiltered(
			AvmItem avmItem,
			Integer categoryID,
			String search
		) {
			return _getByCategoryID(avmItem, categoryID, search).orderBy("name COLLATE LOCALIZED ASC").execute();
		}

	public static List<AvmStoreItem> getAllEatings(
		AvmItem avmItem
	) {
		// When no category hint matches, the array is empty and the query falls back to the
		// storeid -1 clause in _getByCategoryIDs.
		Integer[] categoryIDs = AvmCategoryItem.getAllEatingCategoryIDs(avmItem);
		return _getByCategoryIDs(avmItem, categoryIDs, null).orderBy("name COLLATE LOCALIZED ASC").execute();
	}
	
	public static List<AvmStoreItem> getAllEatingsWithFiltered(
		AvmItem avmItem,
		String search
	) {
		Integer[] categoryIDs = AvmCategoryItem.getAllEatingCategoryIDs(avmItem);
		return _getByCategoryIDs(avmItem, categoryIDs, search).orderBy("name COLLATE LOCALIZED ASC").execute();
	}
	
	/**
	 * Looks up by server storeid in any mall.
	 */
	public static AvmStoreItem getOne(int id) {
		return new Select()
			.from(AvmStoreItem.class)
			.where("storeid = ?", id)
			.executeSingle();
	}
	
	private static From _getByCategoryID(
		AvmItem avmItem,
		Integer categoryID,
		String search
	) {
		// categoryID is unboxed here, so a null ID throws NullPointerException.
		String sCategoryID = Integer.toString(categoryID);
		// The space in each pattern stops partial numbers from matching. For id 12, "12 %" fits
		// "12 40" but not "123 40", and "% 12" fits "3 12" but not "3 112".
		String searchee = new StringBuilder(sCategoryID).append(" %").toString();
		String searchee1 = "% " + sCategoryID;
		String searchee2 = "% " + sCategoryID + " %";
		String searchee3 = new String(sCategoryID);

		if(search!=null){
			return new Select()
				.from(AvmStoreItem.class)
				.where("avmitem = ? AND (categoryids LIKE ? OR categoryids LIKE ? OR categoryids LIKE ? OR categoryids LIKE ?) AND name LIKE ?", avmItem.getId(), searchee, searchee1, searchee2, searchee3, _generateSearchText(search));
		}else{
			return new Select()
				.from(AvmStoreItem.class)
				.where("avmitem = ? AND (categoryids LIKE ? OR categoryids LIKE ? OR categoryids LIKE ? OR categoryids LIKE ?)", avmItem.getId(), searchee, searchee1, searchee2, searchee3);
		}
	}
	
	private static From _getByCategoryIDs(
		AvmItem avmItem,
		Integer[] ids,
		String search
	) {
		// Four slots per id, in the same order as _getByCategoryID, so id k uses indices 4k to
		// 4k+3; two ids give eight patterns.
		String[] searchParams = new String[ids.length * 4];
		int i;
		for(i=0; i < ids.length; ++i) {
			String sCategoryID = Integer.toString(ids[i]);
			searchParams[i * 4] = new StringBuilder(sCategoryID).append(" %").toString();
			searchParams[i * 4 + 1] = "% " + sCategoryID;
			searchParams[i * 4 + 2] = "% " + sCategoryID + " %";
			searchParams[i * 4 + 3] = new String(sCategoryID);
		}
		
		StringBuilder searchClauseBuilder = new StringBuilder("avmitem = ?");
		if(ids.length > 0) {
			searchClauseBuilder.append(" AND ");
			
			for(i=0; i < ids.length; ++i) {
				StringBuilder thisStep = new StringBuilder();
				
				// The opening parenthesis on the first step and the closing one on the last keep
				// all the ORs in one group. That way the avmitem filter and any name filter apply
				// to every pattern.
				if(i == 0)
					thisStep.append("(");
				
				// These patterns are written into the SQL text instead of being bound as ?
				// arguments, so only the mall id and the search text are passed to where.
				thisStep.append(String.format("categoryids LIKE '%s' OR ", searchParams[i * 4]));
				thisStep.append(String.format("categoryids LIKE '%s' OR ", searchParams[i * 4 + 1]));
				thisStep.append(String.format("categoryids LIKE '%s' OR ", searchParams[i * 4 + 2]));
				thisStep.append(String.format("categoryids LIKE '%s'", searchParams[i * 4 + 3]));
			
				if(i < (ids.length - 1))
					thisStep.append(" OR ");
				else if(i == (ids.length - 1))
					thisStep.append(")");
			
				searchClauseBuilder.append(thisStep.toString());
			}
			
			// With two ids the clause reads "avmitem = ? AND (…)" with eight LIKE terms, then the
			// optional " AND name LIKE ?".
			if(search != null){
				searchClauseBuilder.append(" AND name LIKE ?");
				
				return new Select()
					.from(AvmStoreItem.class)
					.where(searchClauseBuilder.toString(), avmItem.getId(), _generateSearchText(search));
			}else{
				return new Select()
					.from(AvmStoreItem.class)
					.where(searchClauseBuilder.toString(), avmItem.getId());
			}
		} else {
			// With no ids, results are limited to rows whose storeid is -1.
			return new Select()
				.from(AvmStoreItem.class)
				.where("avmitem = ? AND storeid = ?", avmItem.getId(), -1);
		}
	}
	

	private static String _generateSearchText(String search){
			String str = search; 
			// LIKE ignores ASCII case as the store list's filter does, so the text is kept as
			// typed; the trailing % makes it a prefix match.
			return new String(new StringBuilder(str).append("%").toString());
	}
}
