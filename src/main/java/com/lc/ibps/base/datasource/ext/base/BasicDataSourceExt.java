/*
 * Adds two string bean properties, datasouce and dsalias, to the commons-dbcp BasicDataSource
 * pool. The Druid and Proxool subclasses in this package read the same pair when they configure
 * themselves. Pool settings still come through BasicDataSource's own setters, and here the extra
 * pair is only stored and returned by its accessors.
 */
package com.lc.ibps.base.datasource.ext.base;

import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.factory.InitializingBean;

public class BasicDataSourceExt extends BasicDataSource implements IDataSourceDefService,InitializingBean {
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
		return null;
	}

	@Override
	public DataSource createDataSource(DataSourceVo dataSourceVo) {
		return null;
	}

}
