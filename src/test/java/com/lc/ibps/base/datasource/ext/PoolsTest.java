/*
 * Checks the pool classes that configure themselves from a definition: Druid and Proxool pool
 * beans built from an alias or from the default, the failure on an unknown alias, and the
 * IDataSourceDefService implementations that build pools and report their tunable settings. One
 * pools-context.xml context is started and reloaded once for all tests.
 */
package com.lc.ibps.base.datasource.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.ext.base.BasicDataSourceExt;
import com.lc.ibps.base.datasource.ext.druid.DruidDataSourceDefExt;
import com.lc.ibps.base.datasource.ext.druid.DruidDataSourceExt;
import com.lc.ibps.base.datasource.ext.proxool.ProxoolDataSourceDefExt;
import com.lc.ibps.base.datasource.ext.proxool.ProxoolDataSourceExt;

import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The pools of pools-context.xml, on the definitions of conf/dataSource-h2-test.xml (h2a carries
 * maxActive and maximumConnectionCount 7; h2b is the default).
 */
class PoolsTest {
	private static ClassPathXmlApplicationContext ctx;

	@BeforeAll
	static void start() {
		ctx = new ClassPathXmlApplicationContext("pools-context.xml");
		// Reload first so definitions are loaded and DBCP pools registered before any test looks.
		ctx.getBean(IDataSource.class).reload();
	}

	/**
	 * Opens and closes one connection only to read the URL the pool really connects to.
	 */
	private static String url(DataSource ds) throws Exception {
		try (Connection conn = ds.getConnection()) {
			return conn.getMetaData().getURL();
		}
	}

	@Test
	void druidPoolConfiguresItselfFromTheDefinition() throws Exception {
		DruidDataSourceExt druid = ctx.getBean("druid", DruidDataSourceExt.class);
		// URL and maxActive 7 are h2a's, taken from the definition.
		assertEquals("jdbc:h2:mem:h2a", url(druid));
		assertEquals(7, druid.getMaxActive());
		// druidDefault resolves to the default definition, h2b.
		assertEquals("jdbc:h2:mem:h2b", url(ctx.getBean("druidDefault", DataSource.class)));

		// A child of ctx, so the new bean can reach xmlDataSource while ctx itself stays
		// untouched.
		GenericApplicationContext unknown = new GenericApplicationContext(ctx);
		// The bean is pointed at nope, an alias no definition has.
		unknown.registerBean(DruidDataSourceExt.class,
				bd -> bd.getPropertyValues().add("datasouce", "xmlDataSource").add("dsalias", "nope"));
		// refresh wraps the pool's failure in BeanCreationException; getMostSpecificCause digs
		// down to the BaseException and its message.
		Throwable cause = assertThrows(BeanCreationException.class, unknown::refresh).getMostSpecificCause();
		assertInstanceOf(BaseException.class, cause);
		assertEquals("datasource create failed.", cause.getMessage());
	}

	@Test
	void proxoolPoolConfiguresItselfFromTheDefinition() throws Exception {
		ProxoolDataSourceExt proxool = ctx.getBean("proxool", ProxoolDataSourceExt.class);
		assertEquals("jdbc:h2:mem:h2a", url(proxool));
		// Proxool's own setting, maximumConnectionCount, also carries h2a's 7.
		assertEquals(7, proxool.getMaximumConnectionCount());
		assertEquals("jdbc:h2:mem:h2b", url(ctx.getBean("proxoolDefault", DataSource.class)));
	}

	@Test
	void servicesBuildPoolsAndListTunableFields() throws Exception {
		DataSourceVo h2a = ctx.getBean(IDataSource.class).getDataSourceVo("h2a");
		// Each service gets h2a and is checked on the setting it applies, one field it lists with
		// its type and one field it leaves out; Druid lists keepAlive as boolean, the others their
		// counts as int.
		service(new DruidDataSourceDefExt(), h2a, "maxActive", "keepAlive", "boolean", "url");
		service(new ProxoolDataSourceDefExt(), h2a, "maximumConnectionCount", "maximumConnectionCount", "int", "driverUrl");
		service(ctx.getBean(BasicDataSourceExt.class), h2a, "maxActive", "maxActive", "int", "url");

		// BasicDataSourceExt is this context's IDataSourceDefService: reload registered DBCP pools, and it is one itself
		assertInstanceOf(BasicDataSource.class, DataSourceUtil.getDataSourceByAlias("h2b"));
		assertEquals("jdbc:h2:mem:h2b", url(DataSourceUtil.getDataSourceByAlias("h2b")));
		// The dbcp bean reaches its own database, not h2a or h2b.
		assertEquals("jdbc:h2:mem:dbcp", url(ctx.getBean("dbcp", DataSource.class)));
	}

	/**
	 * Every built pool must connect to h2a, show 7 for variable, list field under type and omit
	 * filtered.
	 */
	private static void service(IDataSourceDefService service, DataSourceVo vo, String variable, String field,
			String type, String filtered) throws Exception {
		DataSource ds = service.createDataSource(vo);
		assertEquals("jdbc:h2:mem:h2a", url(ds));
		// commons-beanutils getProperty returns text, hence "7" rather than 7.
		assertEquals("7", org.apache.commons.beanutils.BeanUtils.getProperty(ds, variable));
		Map<String, String> fields = service.getFilterField();
		assertEquals(type, fields.get(field));
		assertFalse(fields.containsKey(filtered));
	}
}
