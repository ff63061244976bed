/*
 * Exercises the XML-backed IDataSource through a Spring context: which definition file is chosen
 * from the database type and profile, lookups by alias and by filter, lazy first loading, pool
 * registration on reload and the thread's current data source. One IDataSource is shared by every
 * test, and each test ends by resetting the profile and the encrypt flag and reloading, so a test
 * that switches files does not leak into the next.
 */
package com.lc.ibps.base.datasource.config.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs with db.dbType=h2 and spring.profiles.active=test (surefire), so conf/dataSource-h2-test.xml is read.
 */
class XmlDataSourceTest {
	private static IDataSource xml;

	@BeforeAll
	static void start() {
		xml = new ClassPathXmlApplicationContext("example-context.xml").getBean(IDataSource.class);
		// Reload up front so definitions are read and pools registered before any test looks at
		// them.
		xml.reload();
	}

	@AfterEach
	void restore() {
		// Undoes whatever loadsTheMostSpecificFile switched, whatever order the tests run in; the
		// reload then reapplies the test profile's file.
		System.clearProperty("db.encrypt");
		System.setProperty("spring.profiles.active", "test");
		xml.reload();
	}

	static List<String> aliases(List<DataSourceVo> vos) {
		return vos.stream().map(DataSourceVo::getAlias).collect(Collectors.toList());
	}

	/** As before the first lookup: nothing loaded and no default. */
	static void unload() throws ReflectiveOperationException {
		// Reflection reaches the private static cache and default alias, putting the object back
		// in its unloaded state so lazy loading can be tested.
		Field map = XmlDataSource.class.getDeclaredField("dataSourceVoMap");
		Field defaultAlias = XmlDataSource.class.getDeclaredField("defaultAlias");
		map.setAccessible(true);
		defaultAlias.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
		defaultAlias.set(null, null);
	}

	static QueryFilter filter(String key, String value) {
		// QueryFilter has a single abstract method, so a lambda serves as a filter with one
		// parameter.
		return () -> Map.of(key, value);
	}

	@Test
	void loadsTheMostSpecificFile() {
		assertEquals(List.of("h2a", "h2b", "ora"), aliases(xml.getAllDataSourceVo()));
		assertEquals("h2b", xml.getDefaultDataSourceVo().getAlias());
		// The ora entry's validation query gains FROM DUAL, as DbConstant does for oracle, while
		// h2b's SELECT 1 stays unchanged.
		assertEquals("SELECT 'x' FROM DUAL", xml.getDataSourceVo("ora").getVariables().get("validationQuery"));
		assertEquals("SELECT 1", xml.getDataSourceVo("h2b").getVariables().get("validationQuery"));

		// conf/dataSource-h2-enc.xml is absent, conf/dataSource-enc.xml has no isDefault entry
		System.setProperty("spring.profiles.active", "enc");
		xml.reload();
		// With no isDefault entry in that file, the default falls to enc1.
		assertEquals("enc1", xml.getDefaultDataSourceVo().getAlias());
		// Without db.encrypt the password stays the stored ciphertext.
		assertEquals("K1QXBFmPsRMuyMd+o/DBSd==", xml.getDataSourceVo("enc2").getPassword());
		System.setProperty("db.encrypt", "TRUE");
		xml.reload();
		// The flag is read at reload, and the value TRUE is enough to have passwords decrypted to
		// plain text.
		assertEquals("secret", xml.getDataSourceVo("enc2").getPassword());

		System.setProperty("spring.profiles.active", "none");
		xml.reload();
		// A profile with no matching file leaves a single definition aliased dataSource.
		assertEquals(List.of("dataSource"), aliases(xml.getAllDataSourceVo()));
	}

	@Test
	void looksUpByAlias() {
		assertEquals("jdbc:h2:mem:h2a;DB_CLOSE_DELAY=-1", xml.getDataSourceVo("h2a").getDriverUrl());
		// An empty or null alias resolves to the default, h2b; an unknown alias gives null rather
		// than throwing.
		assertEquals("h2b", xml.getDataSourceVo("").getAlias());
		assertEquals("h2b", xml.getDataSourceVo(null).getAlias());
		assertNull(xml.getDataSourceVo("nope"));
	}

	@Test
	void firstUseLoadsOnceForAListOrConcurrentLookups() throws Exception {
		unload();
		// getAllDataSourceVo on an unloaded object loads the definitions by itself.
		assertEquals(List.of("h2a", "h2b", "ora"), aliases(xml.getAllDataSourceVo()));

		unload();
		// Eight threads block on the latch, then all look up ora at once against an empty cache;
		// each must get the loaded definition, not a half-filled map.
		ExecutorService threads = Executors.newFixedThreadPool(8);
		CountDownLatch go = new CountDownLatch(1);
		List<Future<DataSourceVo>> lookups = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			lookups.add(threads.submit(() -> {
				go.await();
				return xml.getDataSourceVo("ora");
			}));
		}
		go.countDown();
		for (Future<DataSourceVo> lookup : lookups) {
			assertEquals("ora", lookup.get().getAlias());
		}
		threads.shutdown();
	}

	@Test
	void findsByNameAliasStatusAndType() {
		// % works as a wildcard: %H2% matches h2a and h2b by name and %ra matches ora by alias.
		assertEquals(List.of("h2a", "h2b"), aliases(xml.findDataSources(filter("NAME", "%H2%"))));
		assertEquals(List.of("ora"), aliases(xml.findDataSources(filter("ALIAS", "%ra"))));
		// The status value is trimmed before matching, so " disabled " still finds h2b.
		assertEquals(List.of("h2b"), aliases(xml.findDataSources(filter("STATUS", " disabled "))));
		// An empty filter returns every definition.
		assertEquals(List.of("h2a", "h2b", "ora"), aliases(xml.findDataSources(Collections::emptyMap)));
		// Selects by dbType.
		assertEquals(List.of("ora"), aliases(xml.findDataSourceVos("oracle")));
	}

	@Test
	void reloadRegistersAPoolPerAlias() throws Exception {
		DataSource before = DataSourceUtil.getDataSourceByAlias("h2a");
		xml.reload();
		// Reload builds new pools and replaces the registered ones, so the instances before and
		// after differ.
		assertNotSame(before, DataSourceUtil.getDataSourceByAlias("h2a"));
		for (String alias : List.of("h2a", "h2b")) {
			// Each H2 pool opens a real in-memory connection whose URL starts with its own alias.
			try (Connection conn = DataSourceUtil.getDataSourceByAlias(alias).getConnection()) {
				assertTrue(conn.getMetaData().getURL().startsWith("jdbc:h2:mem:" + alias));
			}
		}
		// ora gets a pool too; only its presence is checked and no connection is opened.
		assertNotNull(DataSourceUtil.getDataSourceByAlias("ora"));
	}

	@Test
	void tellsTheTypeAndSetsTheThreadsDataSource() {
		assertEquals("oracle", xml.getDbType("ora"));
		// The special default alias maps to the default definition's type, h2.
		assertEquals("h2", xml.getDbType(DataSourceUtil.getDefaultDsAlias()));
		// setDataSource records the type on this thread, where DbUtil.getCurDBtype reads it back.
		xml.setDataSource("ora");
		assertEquals("oracle", DbUtil.getCurDBtype());
	}
}
