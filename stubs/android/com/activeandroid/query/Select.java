/*
 * Stand-in for the ActiveAndroid ORM, which no registry serves: the start of a query.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
	public From from(Class<? extends Model> type) {
		return new From(type);
	}
}
