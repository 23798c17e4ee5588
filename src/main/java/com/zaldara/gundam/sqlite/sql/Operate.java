/*
 * Builds SQL text for one entity class. The constructor resolves the table name and primary-key
 * column once through TableUtils, and each builder joins them with the columns and values the
 * caller passes. Values pass through escape and are quoted as text, while column names, order and
 * limit are inserted unquoted.
 */
package com.zaldara.gundam.sqlite.sql;

import com.zaldara.gundam.sqlite.table.TableUtils;
import com.zaldara.gundam.util.CheckUtil;

import java.util.Iterator;
import java.util.Map;

public class Operate {
	private String tableName;
	private String primaryKey;
	/**
	 * Both lookups run once per instance, and every builder below reuses the results.
	 */
	public Operate(Class<?> clazz){
		this.tableName=TableUtils.getTableName(clazz);
		this.primaryKey=TableUtils.getIdName(clazz);
	}
	// Doubles single quotes so a value cannot end its SQL string literal
	private static String escape(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * Columns and values come from the same pass over the map, so the nth column always lines up
	 * with the nth value. Each value is quoted as text, and a null value becomes SQL NULL.
	 */
	public String buildInsertSql(Map<String,String> map){
		StringBuilder sbColumn = new StringBuilder(256);
		StringBuilder sbValue=new StringBuilder(256);
        sbColumn.append("INSERT INTO ");
        sbColumn.append(tableName).append(" (");
        sbValue.append("(");
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value=map.get(key);
            sbColumn.append(key);
            sbValue.append(value==null ? "NULL" : "'"+escape(value)+"'");
            if (iterator.hasNext()) {
            	sbColumn.append(",");
            	sbValue.append(",");
            }
        }
        sbValue.append(" )");
        sbColumn.append(" ) VALUES ").append(sbValue);
        return ""+sbColumn;
	}
	/**
	 * Matches one row by the primary-key column, e.g. primaryKey id and value 7 give SELECT * FROM
	 * user WHERE id='7'.
	 */
	public String buildSelectSql(Object id){
    	 StringBuilder sbSql = new StringBuilder(256);
         sbSql.append("SELECT * FROM ");
     	 sbSql.append(this.tableName);
     	 sbSql.append(" WHERE ").append(this.primaryKey).append("=");
     	 sbSql.append("'"+escape(id)+"'");
         return ""+sbSql;
    }
	public String buildSelectSql(Map<String,String> where){
		StringBuilder sbSql = new StringBuilder(256);
		sbSql.append("SELECT * FROM ").append(tableName); 
		// An empty map adds no WHERE, so every row is selected. Otherwise each pair becomes
		// key='value' and pairs are joined with AND in the map's iteration order, e.g. {name=a,
		// age=3} gives WHERE name='a' AND age='3'.
		if (!where.isEmpty()) sbSql.append(" WHERE ");
		
        Iterator<String> iterator = where.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value=where.get(key);
            sbSql.append(key+"=");
            sbSql.append("'"+escape(value)+"'");
            if (iterator.hasNext()) {
            	sbSql.append(" AND ");
            }
        }
        return ""+sbSql;
    }
	 /**
	  * Each of order and limit is appended verbatim only when CheckUtil.isNotNull accepts it:
	  * order after ORDER BY, limit after a single space. So limit must carry its own keyword, e.g.
	  * LIMIT 10.
	  */
	 public String buildSelectSql(Map<String, String> where,String order,String limit) {
		 StringBuilder sbSql = new StringBuilder(256);
		 sbSql.append(buildSelectSql(where));
	     if (CheckUtil.isNotNull(order)) {
	            sbSql.append(" order by ").append(order);
	     }
	     if (CheckUtil.isNotNull(limit)) {
	            sbSql.append(" ").append(limit);
	     }
		 return ""+sbSql;
	 }
}
