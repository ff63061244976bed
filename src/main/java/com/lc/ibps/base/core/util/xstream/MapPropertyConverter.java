/*
 * XStream converter that writes any Map as one child element per entry, named by the key with the
 * value as its text, and reads such children back into a map of strings. Both directions keep the
 * element-per-key shape, so a map written here reads back with the same keys and text values.
 */
package com.lc.ibps.base.core.util.xstream;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Map;

/**
 * Map属性转换器：每个键写成一个元素，值为其文本，如
 * &lt;variables&gt;&lt;maxActive&gt;20&lt;/maxActive&gt;&lt;/variables&gt;。
 */
public class MapPropertyConverter extends AbstractCollectionConverter {

	public MapPropertyConverter(Mapper mapper) {
		super(mapper);
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// isAssignableFrom accepts HashMap, TreeMap and every other Map subtype, and the null
		// check keeps it from throwing.
		return type != null && Map.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
			writer.startNode(String.valueOf(entry.getKey()));
			// A null value is written as empty text, so it reads back as "" rather than null.
			writer.setValue(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
			writer.endNode();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// createCollection builds a fresh map for the type being read, so the result follows the
		// target field's type.
		Map<String, String> map = (Map<String, String>) createCollection(context.getRequiredType());
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			// Each child's name becomes a key and its text the value; a repeated element name
			// keeps the later value, since put overwrites.
			map.put(reader.getNodeName(), reader.getValue());
			reader.moveUp();
		}
		return map;
	}
}
