/*
 * Mutable bean for one data source definition: connection details, a default flag, a status and a
 * map of pool settings. Getters and setters follow bean naming, so property-based tools such as
 * commons-beanutils can copy it field by field.
 */
package com.lc.ibps.base.datasource.config.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据源定义，对应数据源XML中的一个dataSource元素。
 */
public class DataSourceVo {
	private String name;
	private String alias;
	private String dbType;
	private String driver;
	private String driverUrl;
	private String user;
	private String password;
	/**
	 * Primitive boolean, so an unset flag reads as false, never null.
	 */
	private boolean isDefault;
	private String status;
	/** 连接池参数，键为连接池的属性名 */
	private Map<String, String> variables = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getDriverUrl() {
		return driverUrl;
	}

	public void setDriverUrl(String driverUrl) {
		this.driverUrl = driverUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Named getIsDefault rather than isDefault so bean introspection sees a property isDefault
	 * matching setIsDefault.
	 */
	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Map<String, String> getVariables() {
		// Returns the live map, not a copy; putting into it changes this definition, as the tests
		// do when building one.
		return variables;
	}

	/**
	 * Replaces the map outright; passing null leaves getVariables returning null.
	 */
	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}
}
