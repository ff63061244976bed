package com.lc.ibps.api.base.query;

import java.util.Map;

/**
 * 查询条件，由调用方传入。
 */
public interface QueryFilter {
	/**
	 * 查询参数，如NAME、ALIAS、STATUS。
	 */
	Map<String, Object> getParams();
}
