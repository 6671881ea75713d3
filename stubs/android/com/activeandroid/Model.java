/*
 * Stand-in for the ActiveAndroid ORM, which no registry serves: the base of the app's models. A
 * model is a row of the table its @Table names, with an "Id" key and one column per @Column field.
 * int, Integer, Double, Boolean and String fields are stored as they are; a field that holds
 * another model is stored as that model's row id and read back as the model.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
	private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private Long mId;

	public final Long getId() {
		return mId;
	}

	public final void save() {
		SQLiteDatabase db = database(getClass());
		ContentValues values = new ContentValues();
		for (Field field : columns(getClass())) {
			put(values, field.getAnnotation(Column.class).name(), get(field, this));
		}
		if (mId == null) {
			mId = db.insertOrThrow(tableName(getClass()), null, values);
		} else {
			db.update(tableName(getClass()), values, "Id = ?", new String[] { mId.toString() });
		}
	}

	public final void delete() {
		database(getClass()).delete(tableName(getClass()), "Id = ?", new String[] { String.valueOf(mId) });
	}

	public static void delete(Class<? extends Model> type, String where, Object... args) {
		database(type).delete(tableName(type), where, toArgs(args));
	}

	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
	}

	/** The database, with the table of this model type created on first use. */
	public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (createdTables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ")
						.append(field.getType() == String.class ? "TEXT" : isDecimal(field.getType()) ? "REAL" : "INTEGER");
			}
			db.execSQL(sql.append(")").toString());
		}
		return db;
	}

	static synchronized void forgetTables() {
		createdTables.clear();
	}

	public static String tableName(Class<?> type) {
		return "\"" + type.getAnnotation(Table.class).name() + "\"";
	}

	public static String[] toArgs(Object[] args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = storable(args[i]);
			strings[i] = String.valueOf(arg);
		}
		return strings;
	}

	/** Builds a model of the given type from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			// Each load makes a new instance, so two loads of one row give two objects, unlike
			// ActiveAndroid, which hands back the instance already cached for that id.
			T model = type.getDeclaredConstructor().newInstance();
			((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field field : columns(type)) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				if (!cursor.isNull(index)) {
					field.set(model, read(cursor, index, field.getType()));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (isDecimal(type)) {
			return cursor.getDouble(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (Model.class.isAssignableFrom(type)) {
			return new Select().from((Class<? extends Model>) type).where("Id = ?", cursor.getLong(index)).executeSingle();
		}
		return cursor.getString(index);
	}

	private static void put(ContentValues values, String name, Object value) {
		value = storable(value);
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else if (value instanceof Double) {
			values.put(name, (Double) value);
		} else {
			values.put(name, value.toString());
		}
	}

	private static Object storable(Object value) {
		if (value instanceof Model) {
			return ((Model) value).getId();
		} else if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		return value;
	}

	private static boolean isDecimal(Class<?> type) {
		return type == double.class || type == Double.class;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Object get(Field field, Object owner) {
		try {
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
