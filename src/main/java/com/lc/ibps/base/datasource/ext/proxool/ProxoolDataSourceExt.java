/*
 * A ProxoolDataSource that configures itself in afterPropertiesSet, once Spring has injected
 * datasouce and dsalias. The bean named by datasouce is fetched as an IDataSource, which supplies
 * the DataSourceVo for dsalias or, when dsalias is empty, the default vo. Its alias, driver, URL,
 * credentials and non-blank variables are then applied to this pool.
 */
package com.lc.ibps.base.datasource.ext.proxool;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.Map;
import java.util.Set;

import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.springframework.beans.factory.InitializingBean;

public class ProxoolDataSourceExt extends ProxoolDataSource implements InitializingBean {
	private String datasouce;
	private String dsalias;

	public void afterPropertiesSet() throws Exception {
		IDataSource dataSource = (IDataSource)AppUtil.getBean(datasouce);
		DataSourceVo dataSourceVo = null;
		if(StringUtil.isNotEmpty(dsalias)){
			dataSourceVo = dataSource.getDataSourceVo(dsalias);
		}else{
			dataSourceVo = dataSource.getDefaultDataSourceVo();
		}
		if(null == dataSourceVo){
			throw new BaseException("datasource create failed.");
		}
		// The basics are applied before the variables, so a variable whose key names one of these
		// properties replaces it.
		setAlias(dataSourceVo.getAlias());
		setDriver(dataSourceVo.getDriver());
		setDriverUrl(dataSourceVo.getDriverUrl());
		setUser(dataSourceVo.getUser());
		setPassword(dataSourceVo.getPassword());
		Map<String,String> variables = dataSourceVo.getVariables();
		if(BeanUtils.isNotEmpty(variables)){
		   Set<String> keySet = variables.keySet();
	       for (String key : keySet) {
	    	   	if(StringUtil.isEmpty(variables.get(key))){
	        		continue;
	        	}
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
