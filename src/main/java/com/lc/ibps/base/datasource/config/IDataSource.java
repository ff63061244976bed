package com.lc.ibps.base.datasource.config;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.List;

/**
 * 数据源接口。
 * 
 */
public interface IDataSource {

	/**
	 * 获取默认数据源。
	 * @return
	 */
	DataSourceVo getDefaultDataSourceVo();
	
	/**
	 * 根据别名获取数据源。
	 * 
	 * @param alias
	 * @return
	 */
	DataSourceVo getDataSourceVo(String alias);
	
	/**
	 * 获取所有数据源，接口未规定顺序
	 * 
	 * @return
	 */
	List<DataSourceVo> getAllDataSourceVo();
	
	/**
	 * 获取符合条件的数据源列表，接口未规定顺序。
	 * 
	 * @param queryFilter
	 * @return
	 */
	List<DataSourceVo> findDataSources(QueryFilter queryFilter);
	
	/**
	 * 获取符合条件的数据源列表，接口未规定顺序。
	 * 
	 * @param dbType
	 * @return
	 */
	List<DataSourceVo> findDataSourceVos(String dbType);
	
	/**
	 * 重新加载信息。
	 */
	void reload();
	
	/**
	 * 根据传入的别名，判断是什么数据库
	 */
	String getDbType(String alias);

	/**
	 * 设置当前请求所用数据源
	 */
	void setDataSource(String alias);
	
}
