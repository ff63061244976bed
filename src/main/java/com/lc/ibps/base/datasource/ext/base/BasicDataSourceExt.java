/*
 * Adds two string bean properties, datasouce and dsalias, to the commons-dbcp BasicDataSource
 * pool. The Druid and Proxool subclasses in this package read the same pair when they configure
 * themselves. Pool settings still come through BasicDataSource's own setters, and here the extra
 * pair is only stored and returned by its accessors. As an IDataSourceDefService it builds DBCP
 * pools from a DataSourceVo and lists BasicDataSource's tunable fields.
 */
package com.lc.ibps.base.datasource.ext.base;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.factory.InitializingBean;

public class BasicDataSourceExt extends BasicDataSource implements IDataSourceDefService,InitializingBean {
	/**
	 * Set from the definition by createDataSource, so left out of the tunable list with logWriter.
	 */
	private String [] filterField = {"driverClassName","url","username","password","logWriter"};
	private String datasouce;
	private String dsalias;
	public String getDatasouce() {
		return datasouce;
	}

	public String getDsalias() {
		return dsalias;
	}

	public void setDatasouce(String datasouce) {
		this.datasouce = datasouce;
	}

	public void setDsalias(String dsalias) {
		this.dsalias = dsalias;
	}

	public void afterPropertiesSet() throws Exception {
		
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

	@Override
	public Map<String, String> getFilterField() {
		Map<String,String> map = new HashMap<String,String>();
		for(Field field : BasicDataSource.class.getDeclaredFields()){
			if(!Arrays.asList(filterField).contains(field.getName()) && checkHasSetter(field)){
				map.put(field.getName(), field.getType().getName());
			}
		}
		return map;
	}

	private boolean checkHasSetter(Field field){
		for(Method method : BasicDataSource.class.getMethods()){
			if(method.getName().equalsIgnoreCase("set" + field.getName())){
				return true;
			}
		}
		return false;
	}

	@Override
	public DataSource createDataSource(DataSourceVo dataSourceVo) {
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(dataSourceVo.getDriver());
		dataSource.setUrl(dataSourceVo.getDriverUrl());
		dataSource.setUsername(dataSourceVo.getUser());
		dataSource.setPassword(dataSourceVo.getPassword());
		Map<String,String> variables = dataSourceVo.getVariables();
		if(BeanUtils.isNotEmpty(variables)){
			for (Map.Entry<String,String> variable : variables.entrySet()) {
				// Blank values are skipped, leaving the pool's own default for that property.
				if(StringUtil.isNotBlank(variable.getValue())){
					BeanUtils.setProperty(dataSource, variable.getKey(), variable.getValue());
				}
			}
		}
		return dataSource;
	}

}
