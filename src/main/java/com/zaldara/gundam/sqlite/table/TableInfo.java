/*
 * Holds a table's name, primary-key column and column-to-Java-type map, copied from the map
 * TableUtils.extratToTableInfo returns for a class. The setters can replace these values
 * afterwards.
 */
package com.zaldara.gundam.sqlite.table;

import java.util.Map;

public class TableInfo {
	private String tableName;
	private String primaryKey;
	private Map<String, String> columns;

	public TableInfo(Class<?> clazz) {
		Map<String, Object> tableInfo = TableUtils.extratToTableInfo(clazz);
		this.tableName=(String) tableInfo.get("tableName");
		this.primaryKey=(String) tableInfo.get("primaryKey");
		// The cast is unchecked. The stored map is the TreeMap built there, sorted by field name.
		this.columns=(Map<String, String>) tableInfo.get("columns");
	}

	public Map<String, String> getColumns() {
		return this.columns;
	}
	/**
	 * Returns the same field as getPrimaryKey.
	 */
	public String getPrimaryColoum() {
		return this.primaryKey;
	}
	
	public String getTableName() {
		return tableName;
	}
	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setColumns(Map<String, String> columns) {
		this.columns = columns;
	}
	public void setTableName(String name){
		this.tableName=name;
	}
}
