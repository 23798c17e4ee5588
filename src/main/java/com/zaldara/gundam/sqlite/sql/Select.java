/*
 * Holds the criteria for one SELECT on an entity's table and hands them to Operate's builders when
 * getSql is called.
 */
package com.zaldara.gundam.sqlite.sql;

import com.zaldara.gundam.sqlite.annotation.Id;

import java.util.Map;

public class Select extends Operate{
	String order;
	String limit;
	Object id;
	private Map<String,String> where;
	public Select(Class<?> clazz){
		super(clazz);
	}
	public Select(Class<?> clazz,Object entity,Id idAno){
		super(clazz);
		this.id=entity;
	}
	public Select(Class<?> clazz,Map<String,String> where){
		super(clazz);
		this.where=where;
	}
	public Select(Class<?> clazz,Map<String,String> where,String order,String limit){
		super(clazz);
		this.where=where;
		this.order=order;
		this.limit=limit;
	}
	public String getSql() {
		// A set order wins over id, and id wins over the where map. limit is only used together
		// with order.
		return this.order!=null?buildSelectSql(where,order,limit) : this.id!=null?buildSelectSql(id):buildSelectSql(where);
				
	}

}
