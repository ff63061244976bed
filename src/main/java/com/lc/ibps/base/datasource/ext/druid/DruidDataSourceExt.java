/*
 * A DruidDataSource that fills in its own connection settings when Spring calls
 * afterPropertiesSet, after datasouce and dsalias have been injected. It fetches the bean named by
 * datasouce as an IDataSource and takes the DataSourceVo for dsalias, or the default one when
 * dsalias is empty. It then copies the driver, URL, credentials and every non-blank variable onto
 * this pool.
 */
package com.lc.ibps.base.datasource.ext.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;

public class DruidDataSourceExt extends DruidDataSource implements InitializingBean {
	
	private String datasouce;
	private String dsalias;

	public void afterPropertiesSet() throws Exception {
		// datasouce must already hold a bean name here, so both setters have to run before this
		// method.
		IDataSource dataSource = (IDataSource)AppUtil.getBean(datasouce);
		DataSourceVo dataSourceVo = null;
		if(StringUtil.isNotEmpty(dsalias)){
		     dataSourceVo = dataSource.getDataSourceVo(dsalias);
		}else{
			dataSourceVo = dataSource.getDefaultDataSourceVo();
		}
		// Stops bean creation with a BaseException rather than leaving a pool with no URL or
		// driver.
		if(null == dataSourceVo){
			throw new BaseException("datasource create failed.");
		}
		super.setDriverClassName(dataSourceVo.getDriver());
		super.setUrl(dataSourceVo.getDriverUrl());
		super.setUsername(dataSourceVo.getUser());
		super.setPassword(dataSourceVo.getPassword());
		Map<String,String> variables = dataSourceVo.getVariables();
		if(BeanUtils.isNotEmpty(variables)){
		   Set<String> keySet = variables.keySet();
	       for (String key : keySet) {
	    	   	if(StringUtil.isEmpty(variables.get(key))){
	        		continue;
	        	}
	        	// Variables are applied after the basics, so a key naming one of those properties
	        	// replaces the value set above.
	        	BeanUtils.setProperty(this, key, variables.get(key));
	       }
		}
	}
	
	public void setDatasouce(String datasouce) {
		this.datasouce = datasouce;
	}

	public void setDsalias(String dsalias) {
		this.dsalias = dsalias;
	}

}
