/*
 * Read-only description of one configured data source: naming, database type, JSON settings,
 * start-up and enabled flags, lifecycle method names and class path.
 */
package com.lc.ibps.base.datasource.dynamic.model;

import java.io.Serializable;

public interface DataSourceModel extends Serializable{
	public String getName();
	public String getAlias();
	public String getDbType();
	public String getSettingJson();
	public Boolean getInitOnStart();
	public Boolean getEnabled();
	public String getInitMethod();
	public String getCloseMethod();
	public String getClassPath();
}
