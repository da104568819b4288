/*
 * Stand-in for the xUtils database helper over Android SQLite. An entity class maps to the table
 * named by its @Table (else its simple name); its instance fields of primitive, boxed or String
 * type are the columns, named as the fields. A field "id" (int/long) is the INTEGER PRIMARY KEY
 * AUTOINCREMENT: saved with value 0 it is left to SQLite and the new row id is written back.
 * Tables are created on first use by saveAll / deleteAll.
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	private static final String TAG = "DbUtils";
	private static final String DB_NAME = "dbutils.db";

	private final SQLiteDatabase mDb;
	private final Set<String> mCreatedTables = new HashSet<String>();
	private boolean mAllowTransaction;
	private boolean mDebug;

	private DbUtils(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * 打开（或创建）应用的数据库
	 */
	public static DbUtils create(Context context) {
		// This stub opens a database file named dbutils.db, while xUtils's DbUtils.create(context)
		// opens its default database, xUtils.db, so rows saved through either one are not seen by
		// the other.
		return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}

	/**
	 * 批量操作是否放在一个事务中
	 */
	public void configAllowTransaction(boolean allowTransaction) {
		mAllowTransaction = allowTransaction;
	}

	/**
	 * 是否打印执行的 SQL
	 */
	public void configDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * 保存全部实体（插入新行）
	 */
	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		if (mAllowTransaction) {
			mDb.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				save(entity);
			}
			if (mAllowTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (mAllowTransaction) {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * 删除实体类对应表的全部行
	 */
	public void deleteAll(Class<?> entityType) throws DbException {
		String table = tableName(entityType);
		// This stub creates the table when it is missing and then deletes from it, whereas
		// xUtils's deleteAll returns without doing anything when the entity's table does not
		// exist.
		createTableIfNeeded(entityType);
		debug("DELETE FROM " + table);
		try {
			mDb.delete(quote(table), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 执行查询，返回的 Cursor 由调用者关闭
	 */
	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		Object[] args = sqlInfo.getBindArgs();
		String[] strArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				throw new DbException("bind argument " + (i + 1) + " is null: " + sqlInfo.getSql());
			}
			strArgs[i] = args[i] instanceof Boolean ? (((Boolean) args[i]) ? "1" : "0") : args[i].toString();
		}
		debug(sqlInfo.getSql());
		try {
			return mDb.rawQuery(sqlInfo.getSql(), strArgs);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNeeded(type);
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field field : columns(type)) {
				Object value = field.get(entity);
				if (isId(field)) {
					idField = field;
					if (value == null || ((Number) value).longValue() == 0) {
						continue;
					}
				}
				putValue(values, field.getName(), value);
			}
			debug("INSERT INTO " + tableName(type) + " " + values);
			long rowId = mDb.insertOrThrow(quote(tableName(type)), null, values);
			// This stub writes the new row id back into the entity on every save, including
			// saveAll; in xUtils only saveBindingId and saveBindingIdAll do that, and save and
			// saveAll leave the id field as it was.
			if (idField != null) {
				Class<?> idType = idField.getType();
				if (idType == int.class || idType == Integer.class) {
					idField.set(entity, (int) rowId);
				} else {
					idField.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNeeded(Class<?> type) throws DbException {
		String table = tableName(type);
		if (mCreatedTables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		List<Field> fields = columns(type);
		if (fields.isEmpty()) {
			throw new DbException(type.getName() + " has no columns");
		}
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			if (isId(field)) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		sql.append(')');
		debug(sql.toString());
		try {
			mDb.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		mCreatedTables.add(table);
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		return type.getSimpleName();
	}

	/**
	 * 实体的列：类及父类中非 static、非 transient 的基本类型、包装类型和 String 字段
	 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isId(Field field) {
		Class<?> t = field.getType();
		return "id".equals(field.getName())
				&& (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		return null;
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Long || value instanceof Integer || value instanceof Short
				|| value instanceof Byte) {
			values.put(key, ((Number) value).longValue());
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else {
			values.put(key, value.toString());
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void debug(String sql) {
		if (mDebug) {
			Log.d(TAG, sql);
		}
	}
}
