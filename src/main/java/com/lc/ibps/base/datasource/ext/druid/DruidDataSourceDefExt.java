/*
 * Creates Druid connection pools from a DataSourceVo and lists which DruidDataSource properties
 * can be tuned by name. getFilterField reflects over the fields DruidDataSource declares and drops
 * those named in filterField. It keeps each remaining field that has a matching public setter and
 * maps the field name to its type's class name. createDataSource sets the connection basics
 * through Druid's own setters, then applies the vo's variables map as named properties.
 */
package com.lc.ibps.base.datasource.ext.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DruidDataSourceDefExt implements IDataSourceDefService{
	protected final static Logger logger = LoggerFactory.getLogger(DruidDataSourceDefExt.class);
	/**
	 * Names dropped from the tunable list; comparison is exact and case-sensitive.
	 */
	private String [] filterField = {"name","driver","url","userName","password","logWriter"};
	@Override
	public Map<String, String> getFilterField() {
		Map<String,String> map = new HashMap<String,String>();
		for(Field field : getHasSetterFields()){
			map.put(field.getName(), field.getType().getName());
		}
		return map;
	}
	
	/**
	 * getDeclaredFields covers only fields written in DruidDataSource itself, not inherited ones;
	 * a reflection failure is logged and whatever was gathered so far is returned.
	 */
	private List<Field> getHasSetterFields(){
		List<Field> fields = new ArrayList<Field>();
		try {
			 Class<DruidDataSource> cls = DruidDataSource.class;
			 for(Field field:cls.getDeclaredFields()){
				 String name=field.getName();
				 if(containFilter(name)){
					 continue;
				 }
				 if(checkHasSetter(cls,field)){
					 fields.add(field);
				 }
			 }
		} catch (Exception e) {
			logger.error(e.getMessage(),e.getCause());
		}
		return fields;
	}
	
	private boolean containFilter(String name){
		for(String filter : filterField){
			if(filter.equals(name)){
				return true;
			}
		}
		return false;
	}
	
	private boolean checkHasSetter(Class<?> cls, Field field){
		boolean hasSetter=false;
		for(Method method : cls.getMethods()){
			// Removes the set prefix from the method name and compares ignoring case, so setMaxActive
			// matches a field maxActive; all public methods, inherited ones included, are scanned with
			// no early exit.
			if(method.getName().startsWith("set") && method.getName().substring(3).equalsIgnoreCase(field.getName())){
				hasSetter = true;
			}
		}
		return hasSetter;
	}
	
	@Override
	public DataSource createDataSource(DataSourceVo dataSourceVo) {
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setDriverClassName(dataSourceVo.getDriver());
		dataSource.setUrl(dataSourceVo.getDriverUrl());
		dataSource.setUsername(dataSourceVo.getUser());
		dataSource.setPassword(dataSourceVo.getPassword());
		Map<String,String> variables = dataSourceVo.getVariables();
		if(BeanUtils.isNotEmpty(variables)){
			Set<String> keySet = variables.keySet();
	        for (String key : keySet) {
	        	// Blank values are skipped, leaving the pool's own default for that property.
	        	if(StringUtil.isEmpty(variables.get(key))){
	        		continue;
	        	}
	           BeanUtils.setProperty(dataSource, key, variables.get(key));
	        }
		}
		return dataSource;
	}

}
