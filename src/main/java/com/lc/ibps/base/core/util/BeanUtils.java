/*
 * Null-and-empty checks over strings, collections, maps and arrays, plus thin wrappers over
 * commons-beanutils that rethrow any reflective or conversion failure as an unchecked
 * BaseException.
 */
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Bean工具类，属性复制与设置交给commons-beanutils。
 */
public class BeanUtils {

	private BeanUtils() {
	}

	/**
	 * null、空字符串、空集合、空Map及空数组为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			// A length check only, so a blank " " is not empty.
			return ((String) o).isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Any other non-array object, such as the number 0, is never empty.
		return o.getClass().isArray() && Array.getLength(o) == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	public static void copyProperties(Object dest, Object orig) {
		try {
			org.apache.commons.beanutils.BeanUtils.copyProperties(dest, orig);
		} catch (Exception e) {
			// The cause is kept, so the original reflection or conversion error stays in the stack
			// trace.
			throw new BaseException(e.getMessage(), e);
		}
	}

	/**
	 * 按属性名设置值，字符串按setter的类型转换。
	 */
	public static void setProperty(Object bean, String name, Object value) {
		try {
			org.apache.commons.beanutils.BeanUtils.setProperty(bean, name, value);
		} catch (Exception e) {
			throw new BaseException(e.getMessage(), e);
		}
	}
}
