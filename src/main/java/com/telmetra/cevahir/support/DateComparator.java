/*
 * Orders items by their start date, parsed as day.month.year, with the newest first.
 */
package com.telmetra.cevahir.support;

import com.telmetra.cevahir.model.GuncelItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DateComparator implements Comparator<GuncelItem> {

	/**
	 * One parser is reused for every comparison. SimpleDateFormat is not thread-safe, so one
	 * comparator should not sort on several threads at once.
	 */
	SimpleDateFormat sdf;
	
	public  DateComparator() {
		sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
	}
	
	@Override
	public int compare(GuncelItem item1, GuncelItem item2) {
		int result = 0;
		
		// An unparseable date on either side leaves result at 0, so such items compare as equal.
		try {
			Date date1 = sdf.parse(item1.getStartDate());
			Date date2 = sdf.parse(item2.getStartDate());
			
			result = compare(date1, date2);
		} catch (ParseException e) {
			
		}
		
		return result;
	}
	
	/**
	 * Reverses natural date order: a later date1 gives -1, so it sorts first.
	 */
	private static int compare(Date date1, Date date2) {
		return ((date1.compareTo(date2) > 0) ? -1 : ((date1.compareTo(date2) < 0) ? 1 : 0));
	}
}
