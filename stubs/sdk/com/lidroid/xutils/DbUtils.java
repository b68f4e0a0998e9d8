/*
 * Stand-in for the xUtils 2 library (not served): DbUtils keeps entities in the device's SQLite
 * database. One table per entity class (named after the class), one column per field of a simple
 * type (String, numbers, boolean, Date, byte[]); a field named "id" or "_id" is the primary key.
 * Values always go in as parameters (ContentValues).
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	/** One open database per file, as the callers create a DbUtils for every save. */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.database.isOpen()) {
			SQLiteDatabase db = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			dbUtils = new DbUtils(db);
			INSTANCES.put(path, dbUtils);
		}
		int oldVersion = dbUtils.database.getVersion();
		if (oldVersion != dbVersion) {
			// When the stored version differs and no listener is given, this stub only sets the
			// new version and keeps every table, while xUtils 2 calls dropDb() in that case before
			// setting the version.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(dbUtils, oldVersion, dbVersion);
			}
			dbUtils.database.setVersion(dbVersion);
		}
		return dbUtils;
	}

	/** Drops every table of the database. */
	public synchronized void dropDb() throws DbException {
		List<String> tables = new ArrayList<String>();
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		try {
			while (c.moveToNext()) {
				String name = c.getString(0);
				if (!name.startsWith("sqlite_") && !"android_metadata".equals(name)) {
					tables.add(name);
				}
			}
		} finally {
			c.close();
		}
		try {
			for (String table : tables) {
				database.execSQL("DROP TABLE IF EXISTS " + quote(table));
			}
		} catch (SQLException e) {
			throw new DbException("drop failed", e);
		}
	}

	/** Inserts the entity, or replaces the row with the same id when it has one. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		if (id != null && !isUnsetId(id, entity)) {
			ContentValues values = values(entity, true);
			if (database.replace(table(entity.getClass()), null, values) == -1) {
				throw new DbException("saveOrUpdate failed: " + entity.getClass().getName(), null);
			}
		} else {
			saveBindingId(entity);
		}
	}

	/** Inserts the entity; a numeric id field gets the new row id. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		boolean withId = id != null && !isUnsetId(id, entity);
		long rowId = database.insert(table(entity.getClass()), null, values(entity, withId));
		if (rowId == -1) {
			return false;
		}
		if (id != null && !withId) {
			setId(id, entity, rowId);
		}
		return true;
	}

	// ---- mapping ----

	private String table(Class<?> type) throws DbException {
		String name = type.getName().replace('.', '_').replace('$', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
		Field id = idField(type);
		boolean first = true;
		for (Field f : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f.equals(id)) {
				sql.append(" PRIMARY KEY");
				if (isIntegral(f.getType())) {
					sql.append(" AUTOINCREMENT");
				}
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException("create table failed: " + name, e);
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field f : columns(type)) {
			if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	private static boolean isIntegral(Class<?> t) {
		return t == int.class || t == long.class || t == Integer.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (isIntegral(t) || t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static boolean isUnsetId(Field id, Object entity) throws DbException {
		Object v = get(id, entity);
		return v == null || (v instanceof Number && ((Number) v).longValue() == 0) || "".equals(v);
	}

	private static void setId(Field id, Object entity, long rowId) throws DbException {
		try {
			Class<?> t = id.getType();
			if (t == int.class || t == Integer.class) {
				id.set(entity, (int) rowId);
			} else if (t == long.class || t == Long.class) {
				id.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException("cannot set id", e);
		}
	}

	private static ContentValues values(Object entity, boolean withId) throws DbException {
		ContentValues cv = new ContentValues();
		Field id = idField(entity.getClass());
		for (Field f : columns(entity.getClass())) {
			if (f.equals(id) && !withId) {
				continue;
			}
			Object v = get(f, entity);
			String key = f.getName();
			if (v == null) {
				cv.putNull(key);
			} else if (v instanceof Boolean) {
				cv.put(key, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Date) {
				cv.put(key, ((Date) v).getTime());
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(key, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(key, ((Number) v).longValue());
			} else if (v instanceof byte[]) {
				cv.put(key, (byte[]) v);
			} else {
				cv.put(key, v.toString());
			}
		}
		return cv;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException("cannot read " + f, e);
		}
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
