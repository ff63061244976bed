/*
 * Per-thread record of the chosen data source alias and its database type; a value set on one
 * thread is unseen by others and stays until set again.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程所用的数据源别名及其数据库类型。
 */
public class DbContextHolder {
	private static final ThreadLocal<String> alias = new ThreadLocal<String>();
	private static final ThreadLocal<String> dbType = new ThreadLocal<String>();

	private DbContextHolder() {
	}

	public static void setDataSource(String dsAlias, String type) {
		alias.set(dsAlias);
		dbType.set(type);
	}

	public static String getDbType() {
		return dbType.get();
	}
}
