/*
 * Round-trips data source definitions through DataSourceXmlUtil's XML text and back, then checks
 * that clearing sensitive attributes leaves user and password null on each entry.
 */
package com.lc.ibps.base.datasource.config.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataSourceXmlUtilTest {

	/**
	 * A fully filled definition; the password holds & and < so the round trip proves XML escaping,
	 * and the Chinese name checks non-ASCII text.
	 */
	private static DataSourceVo vo(String alias, boolean isDefault) {
		DataSourceVo vo = new DataSourceVo();
		vo.setName("数据源 " + alias);
		vo.setAlias(alias);
		vo.setDbType("h2");
		vo.setDriver("org.h2.Driver");
		vo.setDriverUrl("jdbc:h2:mem:" + alias + ";DB_CLOSE_DELAY=-1");
		vo.setUser("sa");
		vo.setPassword("pw&<" + alias);
		vo.setIsDefault(isDefault);
		vo.setStatus("enabled");
		vo.getVariables().put("maxActive", "20");
		vo.getVariables().put("validationQuery", "SELECT 1");
		return vo;
	}

	@Test
	void toXmlIsReadBackEqualAndSensitiveAttributesAreCleared() {
		List<DataSourceVo> vos = new ArrayList<>(List.of(vo("a", true), vo("b", false)));
		String xml = DataSourceXmlUtil.toXml(vos);
		// The root element and a pool setting written in the one-element-per-key form; xml is the
		// failure message so a mismatch shows the whole output.
		assertTrue(xml.contains("<dataSources>") && xml.contains("<maxActive>20</maxActive>"), xml);

		List<DataSourceVo> back = DataSourceXmlUtil.toVos(xml);
		assertEquals(2, back.size());
		for (int i = 0; i < 2; i++) {
			DataSourceVo expected = vos.get(i), actual = back.get(i);
			// The string fields are compared as lists so one failure prints every field of both
			// sides together.
			assertEquals(List.of(expected.getName(), expected.getAlias(), expected.getDbType(), expected.getDriver(),
					expected.getDriverUrl(), expected.getUser(), expected.getPassword(), expected.getStatus()),
					List.of(actual.getName(), actual.getAlias(), actual.getDbType(), actual.getDriver(),
					actual.getDriverUrl(), actual.getUser(), actual.getPassword(), actual.getStatus()));
			// a is default and b is not, so both boolean values are covered.
			assertEquals(expected.getIsDefault(), actual.getIsDefault());
			// The variables map must come back with the same keys and text values.
			assertEquals(expected.getVariables(), actual.getVariables());
		}

		// Works in place on the read-back list.
		DataSourceXmlUtil.removeSensitiveAttibutes(back);
		for (DataSourceVo vo : back) {
			assertNull(vo.getUser());
			assertNull(vo.getPassword());
		}
	}
}
