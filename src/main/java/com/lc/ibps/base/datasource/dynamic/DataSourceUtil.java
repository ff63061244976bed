/*
 * Static, process-wide registry from aliases to DataSource pools, shared by all threads through a
 * ConcurrentHashMap.
 */
package com.lc.ibps.base.datasource.dynamic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 按别名登记的数据源（连接池）。
 */
public class DataSourceUtil {
	/** 代表默认数据源的别名，不是XML中的别名 */
	private static final String DEFAULT_DS_ALIAS = "dataSource_Default";
	private static final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

	private DataSourceUtil() {
	}

	public static String getDefaultDsAlias() {
		return DEFAULT_DS_ALIAS;
	}

	/**
	 * 登记数据源；replace为true时替换同名的已有数据源，否则保留已有的。
	 */
	public static void addDataSource(String alias, DataSource dataSource, boolean replace) {
		// With replace the old pool leaves the map but is not closed; without it the first
		// registration for an alias wins. A null alias or pool throws, as ConcurrentHashMap
		// rejects nulls.
		if (replace) {
			dataSources.put(alias, dataSource);
		} else {
			dataSources.putIfAbsent(alias, dataSource);
		}
	}

	public static DataSource getDataSourceByAlias(String alias) {
		// Null for an unknown alias.
		return dataSources.get(alias);
	}
}
