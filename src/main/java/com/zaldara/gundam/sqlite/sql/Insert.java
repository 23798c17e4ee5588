package com.zaldara.gundam.sqlite.sql;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Insert extends Operate{
	private Object entity;
	
	public Insert(Object entity){
		super(entity.getClass());
		this.entity=entity;
	}
	/**
	 * Maps each annotated declared field name to its value. On any exception the trace is printed and the
	 * map holds only the fields read before it.
	 */
	public Map<String,String> getInsertColumns(){
		Map<String,String> values=null;
		try {
			values=new HashMap<String,String>();
			Field[] fields=entity.getClass().getDeclaredFields();
			for(int i=0;i<fields.length;i++){
				Field field=fields[i];
				if(field.getDeclaredAnnotations().length==0){
					continue;
				}
				String column=field.getName();
				// Needed so that private fields can be read by reflection.
				field.setAccessible(true);
				Object raw=field.get(entity);
				String value=raw==null?null:String.valueOf(raw);
				values.put(column, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return values;
	}
	public String getSql() {
		return this.buildInsertSql(getInsertColumns());
	}

}
