/*
 * Creates Proxool pools from a DataSourceVo and lists which ProxoolDataSource properties can be
 * set by name. getFilterField scans the fields ProxoolDataSource declares and skips the names in
 * filterField. Each remaining field with a matching public setter is mapped from its name to its
 * type's class name. createDataSource sets alias, driver, driver URL, user and password from the
 * vo, then applies every non-blank entry of its variables map as a named property.
 */
package com.lc.ibps.base.datasource.ext.proxool;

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

import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxoolDataSourceDefExt implements IDataSourceDefService{
	protected final static Logger logger = LoggerFactory.getLogger(ProxoolDataSourceDefExt.class);
	/**
	 * Five of these are already set by createDataSource from dedicated vo getters, and logWriter
	 * is left out as well; matching is exact.
	 */
	private String [] filterField = {"alias","driver","driverUrl","user","password","logWriter"};
	@Override
	public Map<String, String> getFilterField() {
		Map<String,String> map = new HashMap<String,String>();
		for(Field field : getHasSetterFields()){
			map.put(field.getName(), field.getType().getName());
		}
		return map;
	}
	
	/**
	 * Only fields declared on ProxoolDataSource itself are considered; on any reflection error the
	 * error is logged and the partial list is returned.
	 */
	private List<Field> getHasSetterFields(){
		List<Field> fields = new ArrayList<Field>();
		try {
			 Class<ProxoolDataSource> cls = ProxoolDataSource.class;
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
			// Example: setMaximumConnectionCount becomes MaximumConnectionCount, which a field
			// named maximumConnectionCount would match ignoring case; the flag stays true once any
			// method matches.
			if(method.getName().startsWith("set") && method.getName().substring(3).equalsIgnoreCase(field.getName())){
				hasSetter = true;
			}
		}
		return hasSetter;
	}
	
	@Override
	public DataSource createDataSource(DataSourceVo dataSourceVo) {
		ProxoolDataSource dataSource = new ProxoolDataSource();
		dataSource.setAlias(dataSourceVo.getAlias());
		dataSource.setDriver(dataSourceVo.getDriver());
		dataSource.setDriverUrl(dataSourceVo.getDriverUrl());
		dataSource.setUser(dataSourceVo.getUser());
		dataSource.setPassword(dataSourceVo.getPassword());
		Map<String,String> variables = dataSourceVo.getVariables();
		if(BeanUtils.isNotEmpty(variables)){
			Set<String> keySet = variables.keySet();
	        for (String key : keySet) {
	        	// A null or empty value leaves that property untouched.
	        	if(StringUtil.isEmpty(variables.get(key))){
	        		continue;
	        	}
	           BeanUtils.setProperty(dataSource, key, variables.get(key));
	        }
		}
		return dataSource;
	}

}
