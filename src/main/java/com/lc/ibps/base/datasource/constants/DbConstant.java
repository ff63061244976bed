/*
 * Makes a pool validation query runnable on databases whose SELECT needs a FROM clause.
 */
package com.lc.ibps.base.datasource.constants;

/**
 * 数据库常量。
 */
public class DbConstant {

	private DbConstant() {
	}

	/**
	 * 按数据库类型补全校验SQL：不含FROM时，oracle、dm加FROM DUAL，db2加FROM SYSIBM.SYSDUMMY1。
	 */
	public static String getValidationQuerySQL(String dbType, String validationQuery) {
		// Case-insensitive whole-word check across lines: "select 1 from t" is returned as is,
		// while oracle's "SELECT 'x'" becomes "SELECT 'x' FROM DUAL"; a null query throws.
		if (validationQuery.matches("(?is).*\\bFROM\\b.*")) {
			return validationQuery;
		}
		if ("oracle".equals(dbType) || "dm".equals(dbType)) {
			return validationQuery + " FROM DUAL";
		}
		if ("db2".equals(dbType)) {
			return validationQuery + " FROM SYSIBM.SYSDUMMY1";
		}
		return validationQuery;
	}
}
