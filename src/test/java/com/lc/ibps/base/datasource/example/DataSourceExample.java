/*
 * Runnable walk-through of the host side: start the Spring context, read the default definition
 * and its type, query the pool bean, search definitions by name, then reload and look up the pool
 * the registry now holds for the default alias. try-with-resources closes the context at the end,
 * which also closes its singleton beans.
 */
package com.lc.ibps.base.datasource.example;

import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Spring host's part, once: load the beans, use the definitions and the pool, reload.
 */
public class DataSourceExample {

	public static void main(String[] args) throws Exception {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("example-context.xml")) {
			IDataSource xmlDataSource = ctx.getBean(IDataSource.class);
			DataSourceVo vo = xmlDataSource.getDefaultDataSourceVo();
			System.out.println("default definition: " + vo.getAlias() + ", type " + xmlDataSource.getDbType(vo.getAlias()));

			// The bean named dataSource, separate from the registry's pools; SELECT H2VERSION()
			// runs only on H2.
			DataSource pool = ctx.getBean("dataSource", DataSource.class);
			try (Connection conn = pool.getConnection();
					ResultSet rs = conn.createStatement().executeQuery("SELECT H2VERSION()")) {
				// One-row result: next() moves onto it before column 1 is read.
				rs.next();
				System.out.println("query on the pool: H2 " + rs.getString(1));
			}

			// A lambda serves as the QueryFilter; the % wildcards match any name containing the
			// Chinese word.
			for (DataSourceVo found : xmlDataSource.findDataSources(() -> Map.of("NAME", "%默认%"))) {
				System.out.println("found by name: " + found.getName() + " (" + found.getAlias() + ")");
			}

			xmlDataSource.reload();
			// After reload the registry holds a fresh pool for the alias, not the one queried
			// above.
			DataSource registered = DataSourceUtil.getDataSourceByAlias(vo.getAlias());
			System.out.println("after reload, pool of " + vo.getAlias() + ": " + DbUtil.getDbTypeByDataSource(registered));
			// the registry does not own its pools: whoever is done with one closes it
			((Closeable) registered).close();
		}
	}
}
