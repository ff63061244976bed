package com.lc.ibps.base.datasource.config;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.Map;

import javax.sql.DataSource;

/**
 * 数据源定义服务接口。
 * 
 */
public interface IDataSourceDefService {
	/**
	 * 需要过滤掉的字段
	 * @return
	 */
	Map<String, String> getFilterField();
	/**
	 * 根据数据源定义模型创建数据源
	 * @param dataSourceVo
	 * @return
	 */
	DataSource createDataSource(DataSourceVo dataSourceVo);
	
}
