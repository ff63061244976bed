/*
 * Turns lists of datasource definitions into XML and back using XStream, and blanks their
 * credentials. toXml and toVos set up the same aliases, with dataSources for the list and
 * dataSource for each entry, plus the same map-property converter, so a file written by one can be
 * read by the other.
 */
package com.lc.ibps.base.datasource.config.util;

import com.lc.ibps.base.core.util.xstream.MapPropertyConverter;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.core.ClassLoaderReference;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.DefaultMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DataSourceXmlUtil {
	
	/**
	 * Prepended because the text from toXML carries no XML declaration.
	 */
	private static final String TOP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	
	private DataSourceXmlUtil() {
		
	}

	public static String toXml(List<DataSourceVo> dataSourceVos) {
		XStream xStream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypes(new Class[] {DataSourceVo.class});
		
		xStream.alias("dataSources", List.class);
		xStream.alias("dataSource", DataSourceVo.class);
		ClassLoaderReference ref = new ClassLoaderReference(XStream.class.getClassLoader());
		xStream.registerConverter(new MapPropertyConverter(new DefaultMapper(ref)));
		String xml = xStream.toXML(dataSourceVos);
		return TOP + xml;
	}
	
	@SuppressWarnings("unchecked")
	public static List<DataSourceVo> toVos(String xml) {
		// 使用XStream并限定允许的类型进行反序列化
		XStream xStream = new XStream(new PureJavaReflectionProvider());
		// Default security plus this allow list limits which classes the XML can create to
		// DataSourceVo and the types XStream already permits.
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypes(new Class[] {DataSourceVo.class});
		
		// These aliases must match toXml so that saved files read back.
		xStream.alias("dataSources", List.class);
		xStream.alias("dataSource", DataSourceVo.class);
		ClassLoaderReference ref = new ClassLoaderReference(XStream.class.getClassLoader());
		xStream.registerConverter(new MapPropertyConverter(new DefaultMapper(ref)));
		return (List<DataSourceVo>) xStream.fromXML(xml);
	}
	
	/**
	 * 所有的用户名和密码无法查看。
	 * @param dataSourceVos
	 */
	public static void removeSensitiveAttibutes(List<DataSourceVo> dataSourceVos) {
		// A null list counts as empty; the given entries are changed in place.
		dataSourceVos = Optional.ofNullable(dataSourceVos).orElse(new ArrayList<DataSourceVo>());
		for (DataSourceVo dataSourceVo : dataSourceVos) {
			dataSourceVo.setUser(null);
			dataSourceVo.setPassword(null);
		}
	}
}
