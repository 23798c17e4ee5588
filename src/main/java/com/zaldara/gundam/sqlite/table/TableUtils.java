/*
 * Derives table metadata from entity classes by reflection and turns it into CREATE TABLE and DROP
 * TABLE statements run on an SQLiteDatabase. Only declared fields with at least one annotation
 * become columns, and a field whose first annotation is Id becomes the primary key. createTable
 * and dropTable build a TableInfo per class, which calls back into extratToTableInfo.
 */
package com.zaldara.gundam.sqlite.table;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.zaldara.gundam.sqlite.annotation.Id;
import com.zaldara.gundam.sqlite.annotation.Table;
import com.zaldara.gundam.util.CheckUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("DefaultLocale")
public class TableUtils {
	public static Map<String, Object> extratToTableInfo(Class<?> clazz) {
		Map<String, Object> tableInfo = new HashMap<String, Object>();
		String tableName = getTableName(clazz);
		tableInfo.put("tableName", tableName);
		// A TreeMap keeps columns sorted by field name, so CREATE statements list them
		// alphabetically rather than in declaration order.
		Map<String, String> map = new TreeMap<String, String>();
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String column = field.getName();
			Annotation[] annoArray = field.getAnnotations();
			if (null == annoArray || annoArray.length < 1) {
				continue;
			}
			// Only the first annotation is checked, so an Id placed after another annotation is
			// not seen. With several Id fields the last one processed wins, and with none no
			// primaryKey entry is stored.
			Annotation ann = annoArray[0];

			if (ann instanceof Id) {
				tableInfo.put("primaryKey", column);
			}

			String type = field.getType().getSimpleName();
			map.put(column, type);

		}
		tableInfo.put("columns", map);
		return tableInfo;
	}

	public static String getTableName(Class<?>entityClass){
		Table table = entityClass.getAnnotation(Table.class);
		// Without a Table annotation the simple class name is lowercased using the default locale,
		// e.g. UserInfo becomes userinfo.
		String tableName = CheckUtil.isNotNull(table)?table.name() : entityClass.getSimpleName().toLowerCase();
		return tableName;
	}
	/**
	 * Executes one statement per class in array order. execSQL throws on an SQL error, which stops
	 * the loop after the earlier tables were already created.
	 */
	public static int createTable(SQLiteDatabase db,boolean ifNotExists, Class<?>[] entityClass) {
		int count = 0;
		for (int i = 0; i < entityClass.length; i++) {
			String sql = buildCreateTableStatement(new TableInfo(entityClass[i]), ifNotExists);
			db.execSQL(sql);
			count++;
		}
		return count;
	}
	
	public static String buildCreateTableStatement(TableInfo map, boolean ifNotExists) {
		StringBuilder sql = new StringBuilder(256);
		sql.append("CREATE TABLE ");
		if (ifNotExists) {
			sql.append("IF NOT EXISTS ");
		}
		sql.append(map.getTableName());
		sql.append(" (");
		Map<String, String> columns = map.getColumns();
		Iterator<String> iterator = columns.keySet().iterator();
		while (iterator.hasNext()) {
			String column = iterator.next();
			String type = columns.get(column);
			// Types map by simple name: String to TEXT, Long and Integer to INTEGER. E.g. an Id
			// field id of type Long and a field name of type String give CREATE TABLE user (id
			// INTEGER PRIMARY KEY, name TEXT).
			if (type.equals("String")) {
				sql.append(column+" TEXT");
			} else if (type.equals("Long")) {
				sql.append(column + " INTEGER");
			} else if (type.equals("Integer")) {
				sql.append(column + " INTEGER");
			} else {
				// Any other type, including primitives such as int or long whose simple names are
				// lowercase, gets no declared column type.
				sql.append(column);
			}
			if (column.equals(map.getPrimaryKey())) {
				sql.append(" PRIMARY KEY");
			}
			if (iterator.hasNext()) {
				sql.append(", ");
			}
		}
		sql.append(")");
		return sql+"";
	}

	public static int dropTable(SQLiteDatabase db, Class<?>[] entityClass) {
		int count = 0;
		for (int i = 0; i < entityClass.length; i++) {
			String sql = buildDropTableStatement(new TableInfo(entityClass[i]));
			db.execSQL(sql);
			count++;
		}
		return count;
	}

	public static String buildDropTableStatement(TableInfo map) {
		StringBuilder sql = new StringBuilder(256);
		sql.append("DROP TABLE ");
		sql.append("IF EXISTS ");
		sql.append(map.getTableName());
		return sql.toString();
	}
	
	/**
	 * Runs the same scan as extratToTableInfo and returns the last field whose first annotation is
	 * Id, or the initial empty string when no field matches.
	 */
	public static String getIdName(Class<?> clazz) {
		String id="";
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String name = field.getName();
			Annotation[] annoArray = field.getAnnotations();
			if (null == annoArray || annoArray.length < 1) {
				continue;
			}
			Annotation ann = annoArray[0];

			if (ann instanceof Id) {
				id=name;
			}
		}
		return id;
	}
}
