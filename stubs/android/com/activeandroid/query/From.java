/*
 * Stand-in for the ActiveAndroid ORM, which no registry serves: a query on one model's table, with
 * an optional where clause (values bound to its ? marks) and order.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {
	private final Class<? extends Model> type;
	private String where;
	private Object[] args = new Object[0];
	private String orderBy;

	From(Class<? extends Model> type) {
		this.type = type;
	}

	public From where(String where, Object... args) {
		this.where = where;
		this.args = args;
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public <T extends Model> List<T> execute() {
		return query(null);
	}

	public <T extends Model> T executeSingle() {
		List<T> rows = query("1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String limit) {
		Cursor cursor = Model.database(type).query(Model.tableName(type), null, where, Model.toArgs(args), null, null, orderBy, limit);
		List<T> rows = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				rows.add((T) Model.load(type, cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
