/*
 * Checks DbUtil's detection of the database type from a JDBC URL, a driver class, a live data
 * source or an alias, its reading of the PostgreSQL schema from URL parameters, and the table-name
 * case chosen for the thread's current type. Real H2 pools come from example-context.xml, while
 * PostgreSQL is faked with Mockito so no server is needed.
 */
package com.lc.ibps.base.datasource.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Through example-context.xml on conf/dataSource-h2-test.xml (h2a, h2b, ora).
 */
class DbUtilTest {
	/**
	 * A URL without parameters, extended per case below.
	 */
	private static final String PG = "jdbc:postgresql://db:5432/ibps";
	private static IDataSource xml;

	@BeforeAll
	static void start() {
		xml = new ClassPathXmlApplicationContext("example-context.xml").getBean(IDataSource.class);
		xml.reload();
	}

	/** A PostgreSQL data source as far as its metadata tells. */
	private static DataSource postgres(String url) throws SQLException {
		// Three mocks chained so getConnection().getMetaData() yields the product name and URL the
		// code under test sees.
		DataSource ds = mock(DataSource.class);
		Connection conn = mock(Connection.class);
		DatabaseMetaData metaData = mock(DatabaseMetaData.class);
		when(ds.getConnection()).thenReturn(conn);
		when(conn.getMetaData()).thenReturn(metaData);
		when(metaData.getDatabaseProductName()).thenReturn("PostgreSQL");
		when(metaData.getURL()).thenReturn(url);
		return ds;
	}

	private static String schema(String url) throws SQLException {
		return DbUtil.getDbSchemaByDataSource(postgres(url));
	}

	@Test
	void typeFromUrlAndDriver() {
		// mssql also covers the older microsoft:sqlserver form; unknown prefixes, empty and null
		// all give null instead of throwing.
		assertEquals("mysql", DbUtil.getDbTypeByUrl("jdbc:mysql://db:3306/ibps"));
		assertEquals("mssql", DbUtil.getDbTypeByUrl("jdbc:microsoft:sqlserver://db:1433;DatabaseName=ibps"));
		assertEquals("postgres", DbUtil.getDbTypeByUrl(PG));
		assertEquals("dm", DbUtil.getDbTypeByUrl("jdbc:dm://db:5236"));
		assertNull(DbUtil.getDbTypeByUrl("jdbc:sybase:db"));
		assertNull(DbUtil.getDbTypeByUrl(""));
		assertNull(DbUtil.getDbTypeByUrl(null));

		// Driver class names map to the same type codes; an unknown driver or null gives null.
		assertEquals("oracle", DbUtil.getDbTypeByDriver("oracle.jdbc.driver.OracleDriver"));
		assertEquals("mssql", DbUtil.getDbTypeByDriver("com.microsoft.jdbc.sqlserver.SQLServerDriver"));
		assertEquals("mysql", DbUtil.getDbTypeByDriver("com.mysql.jdbc.Driver"));
		assertEquals("h2", DbUtil.getDbTypeByDriver("org.h2.Driver"));
		assertEquals("dm", DbUtil.getDbTypeByDriver("dm.jdbc.driver.DmDriver"));
		assertEquals("postgres", DbUtil.getDbTypeByDriver("org.postgresql.Driver"));
		assertNull(DbUtil.getDbTypeByDriver("org.sqlite.JDBC"));
		assertNull(DbUtil.getDbTypeByDriver(null));
	}

	@Test
	void typeAndSchemaFromALiveDataSource() throws SQLException {
		DataSource h2 = DataSourceUtil.getDataSourceByAlias("h2a");
		assertEquals("h2", DbUtil.getDbTypeByDataSource(h2));
		// No schema is reported for H2.
		assertNull(DbUtil.getDbSchemaByDataSource(h2));
		// A null data source gives null, not an exception.
		assertNull(DbUtil.getDbTypeByDataSource(null));
		assertEquals("postgres", DbUtil.getDbTypeByDataSource(postgres(PG)));

		// Traced rules: no parameter gives public, currentSchema is used alone, searchpath wins
		// over currentSchema in either order, and &amp; counts as a separator just like &.
		assertEquals("public", schema(PG));
		assertEquals("public", schema(PG + "?ssl=false"));
		assertEquals("bpm", schema(PG + "?ssl=false&searchpath=bpm"));
		assertEquals("cs", schema(PG + "?currentSchema=cs&ssl=false"));
		assertEquals("bpm", schema(PG + "?currentSchema=cs&searchpath=bpm"));
		assertEquals("bpm", schema(PG + "?searchpath=bpm&currentSchema=cs"));
		assertEquals("bpm", schema(PG + "?currentSchema=cs&amp;searchpath=bpm"));
		assertEquals("cs", schema(PG + "?ssl=false&amp;currentSchema=cs"));
	}

	@Test
	void typeAndSchemaByAlias() throws SQLException {
		assertEquals("oracle", DbUtil.getDBtypeByAliases("ora"));
		// An unknown alias gives an empty string here, unlike the null from the URL and driver
		// lookups.
		assertEquals("", DbUtil.getDBtypeByAliases("nope"));

		assertNotNull(DataSourceUtil.getDataSourceByAlias("h2b"));
		// H2 aliases give a null schema, as h2a's data source did above.
		assertNull(DbUtil.getDBSchemaByAlias("h2b"));
		// replace makes pg resolve to the fake even if it was registered; the registry is static,
		// so the entry stays for later tests.
		DataSourceUtil.addDataSource("pg", postgres(PG + "?currentSchema=bpm"), true);
		assertEquals("bpm", DbUtil.getDBSchemaByAlias("pg"));
	}

	@Test
	void tableNameCaseFollowsTheCurrentType() {
		// oracle set through IDataSource gives upper case.
		xml.setDataSource("ora");
		assertEquals(DbUtil.BUSINESS_UPPER, DbUtil.getBusinessTableUpperOrLower());
		// Setting the holder directly needs no matching definition, so any alias works; mysql
		// gives lower case and an unlisted type like informix the default.
		DbContextHolder.setDataSource("my", "mysql");
		assertEquals(DbUtil.BUSINESS_LOWER, DbUtil.getBusinessTableUpperOrLower());
		DbContextHolder.setDataSource("other", "informix");
		assertEquals(DbUtil.BUSINESS_DEF, DbUtil.getBusinessTableUpperOrLower());
	}
}
