/*
 * Loads datasource definitions from an XML file on the classpath into a static alias-keyed map
 * that every instance shares, and answers all lookups from that map. The map is filled on the
 * first lookup, or rebuilt by reload, which also turns each definition into a live DataSource
 * through the IDataSourceDefService bean and registers it with DataSourceUtil. Loading reads the
 * first file that exists of three: one for the db type and profile, one for the profile, then the
 * default file. Each definition gets a validation query for its database, an optional password
 * decryption, and a check for the single default. Map reads and rebuilds hold the XmlDataSource
 * class lock.
 */
package com.lc.ibps.base.datasource.config.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.config.util.DataSourceXmlUtil;
import com.lc.ibps.base.datasource.constants.DbConstant;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Xml描述的数据源。
 * 
 */
public class XmlDataSource implements IDataSource {
	protected static final Logger logger = LoggerFactory.getLogger(XmlDataSource.class);
	private static final String DEFAULT_XML_PATH = "conf/dataSource.xml";
	private static final String XML_PATH = "conf/dataSource-%s.xml";
	/**
	 * Example: with db.dbType mysql and profile dev this names conf/dataSource-mysql-dev.xml.
	 */
	private static final String XML_TYPE_PATH = "conf/dataSource-%s-%s.xml";
	/**
	 * Insertion order follows the XML, so getAllDataSourceVo lists sources in file order; all
	 * access goes through the class lock.
	 */
	private static final Map<String, DataSourceVo> dataSourceVoMap = new LinkedHashMap<>();
	/**
	 * Null before the first load and empty right after reload starts; initMap sets it to the
	 * flagged or first alias.
	 */
	private static String defaultAlias;

	@Override
	public DataSourceVo getDefaultDataSourceVo() {
		// Before the first load defaultAlias is still null, and getDataSourceVo treats that as
		// empty and swaps in the alias that loading has just set.
		return getDataSourceVo(defaultAlias);
	}

	@Override
	public DataSourceVo getDataSourceVo(String alias) {
		// The map is filled lazily on the first lookup, under the class lock shared with reload,
		// so that concurrent first lookups load it once. A load failure is only logged, so the
		// lookup then returns null.
		synchronized (XmlDataSource.class) {
			if (BeanUtils.isEmpty(dataSourceVoMap)) {
				try {
					initMap();
				} catch (Exception e) {
					logger.error(e.getMessage(), e.getCause());
				}
			}
			if (StringUtil.isEmpty(alias)) {
				alias = defaultAlias;
			}
			return dataSourceVoMap.get(alias);
		}
	}

	@Override
	public List<DataSourceVo> getAllDataSourceVo() {
		synchronized (XmlDataSource.class) {
			// The lookup loads the map on first use, as for a single alias.
			getDefaultDataSourceVo();
			// A copy, so callers can change the list without touching the shared map.
			return new ArrayList<DataSourceVo>(dataSourceVoMap.values());
		}
	}

	@Override
	public List<DataSourceVo> findDataSourceVos(String dbType){
		List<DataSourceVo> dataSourceVosByDbType = new ArrayList<DataSourceVo>();
		List<DataSourceVo> all = this.getAllDataSourceVo();
		for(DataSourceVo dvo : all){
			// Exact, case-sensitive match on the stored dbType field, and dbType must not be null.
			if(dbType.equals(dvo.getDbType())){
				dataSourceVosByDbType.add(dvo);
			}
		}
		return dataSourceVosByDbType;
	}
	
	@Override
	public void reload() {
		synchronized (XmlDataSource.class) {
			// Resetting the default first stops the previous load's default from tripping the
			// duplicate-default check in setDefaultAlias.
			defaultAlias = "";
			// If loading then fails the map stays empty, so the next lookup tries a lazy load
			// again.
			dataSourceVoMap.clear();
			try {
				initMap();
				// Must run after initMap, since it builds DataSources from the freshly loaded map.
				reloadDynamicDS();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 重新加载数据源。
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private void reloadDynamicDS() throws IllegalAccessException, NoSuchFieldException {
		if (BeanUtils.isEmpty(dataSourceVoMap)) {
			return;
		}
		Set<String> keySet = dataSourceVoMap.keySet();
		IDataSourceDefService dataSourceDefService = AppUtil.getBean(IDataSourceDefService.class);
		// 对于数据库的配置信息重新加载
		for (String key : keySet) {
			DataSourceVo dataSourceVo = dataSourceVoMap.get(key);
			DataSource dataSource = dataSourceDefService.createDataSource(dataSourceVo);
			DataSourceUtil.addDataSource(key, dataSource, true);
		}
	}

	/**
	 * 初始化，读取所有数据源配置。
	 */
	private void initMap() {
		// The lazy path in getDataSourceVo does not clear the map itself.
		dataSourceVoMap.clear();
		
		String dbType = AppUtil.getProperty("db.dbType", "mysql");
		String active = AppUtil.getProperty("spring.profiles.active", "dev");
		String xml = null;
		try {
			logger.debug("Loading datasource xml from {}.", String.format(XML_TYPE_PATH, dbType, active));
			xml = FileUtil.readByClassPath(String.format(XML_TYPE_PATH, dbType, active));
		}
		catch (Exception e) {
			logger.debug("Don't exist datasource xml of {}.", String.format(XML_TYPE_PATH, dbType, active));
			try {
				logger.debug("Loading datasource xml from {}.", String.format(XML_PATH, active));
				xml = FileUtil.readByClassPath(String.format(XML_PATH, active));
			}
			catch (Exception e1) {
				logger.debug("Don't exist datasource xml of {}.", String.format(XML_PATH, active));
				try {
					logger.debug("Loading datasource xml from {}.", DEFAULT_XML_PATH);
					xml = FileUtil.readByClassPath(DEFAULT_XML_PATH);
				}
				catch (Exception e2) {
					// Reached only when none of the three files can be read; the earlier causes
					// are not passed on.
					throw new BaseException("Don't exist datasource xml of " + DEFAULT_XML_PATH + ".");
				}
			}
		}
		
		List<DataSourceVo> dataSourceVos = DataSourceXmlUtil.toVos(xml);
		for (Object vo : dataSourceVos) {
			DataSourceVo dataSourceVo = new DataSourceVo();
			// Each parsed entry is copied into a new DataSourceVo before it is changed and stored.
			BeanUtils.copyProperties(dataSourceVo, vo);
			logger.info("Loading datasource of {}", dataSourceVo.getDriverUrl());
			// A source with no validationQuery variable starts from SELECT 'x', which DbConstant
			// then adapts to that source's dbType.
			String validationQuery = dataSourceVo.getVariables().getOrDefault("validationQuery", "SELECT 'x'");
			validationQuery = DbConstant.getValidationQuerySQL(dataSourceVo.getDbType(), validationQuery);
			dataSourceVo.getVariables().put("validationQuery", validationQuery);
			
			if (dataSourceVo.getIsDefault()) {
				// A second entry flagged as default ends the process here.
				setDefaultAlias(dataSourceVo);
			}
			
			String password = dataSourceVo.getPassword();
			// db.encrypt is read again for each definition; when it is true, the stored password
			// is replaced by its decrypted form.
			if (isEncrypt()) {
				password = EncryptUtil.decrypt(password);
			}
			dataSourceVo.setPassword(password);

			// An alias that appears twice keeps the later entry.
			dataSourceVoMap.put(dataSourceVo.getAlias(), dataSourceVo);
		}

		if (StringUtil.isBlank(defaultAlias)) {
			// With no entry flagged, the first entry in the file becomes the default; this reads
			// index 0, so the file must hold at least one entry.
			setDefaultAlias(dataSourceVos);
		}
	}

	/**
	 * 设置默认数据源。
	 * 
	 * @param dataSourceVos
	 */
	private static void setDefaultAlias(List<DataSourceVo> dataSourceVos) {
		defaultAlias = dataSourceVos.get(0).getAlias();
	}

	/**
	 * 设置默认数据源。
	 * 
	 * @param dataSourceVo
	 */
	private static void setDefaultAlias(DataSourceVo dataSourceVo) {
		if (StringUtil.isNotBlank(defaultAlias)) {
			logger.error("默认数据源有且只有一个，请检查数据源配置！");
			// Exactly one default is allowed, so a second flagged entry stops the whole
			// application.
			System.exit(-1);
		}
		defaultAlias = dataSourceVo.getAlias();
	}

	private boolean isEncrypt() {
		String encrypt = AppUtil.getProperty("db.encrypt", "false").toLowerCase();
		// Only the text true, in any case, enables decryption; any other value means plain
		// passwords.
		return Boolean.valueOf(encrypt);
	}

	/**
	 * 根据传入的别名，判断是什么数据库
	 */
	@Override
	public String getDbType(String alias) {
		DataSourceVo vo = null;
		// 默认数据源
		if (DataSourceUtil.getDefaultDsAlias().equals(alias)) {
			vo = getDefaultDataSourceVo();
		} else {
			vo = getDataSourceVo(alias);
		}
		if (BeanUtils.isNotEmpty(vo)) {
			// The type comes from the driver class, not from the entry's dbType field.
			return DbUtil.getDbTypeByDriver(vo.getDriver());
		}
		return null;
	}

	@Override
	public void setDataSource(String alias) {
		DataSourceVo vo = getDataSourceVo(alias);
		// 默认数据源
		if (!DataSourceUtil.getDefaultDsAlias().equals(alias)) {
			String dbType = DbUtil.getDbTypeByDriver(vo.getDriver());
			DbContextHolder.setDataSource(alias, dbType);
		}
	}
	
	@Override
	public List<DataSourceVo> findDataSources(QueryFilter queryFilter) {
		Map<String, Object> params = queryFilter.getParams();
		List<DataSourceVo> vos = getAllDataSourceVo();
		List<DataSourceVo> resultList = new ArrayList<DataSourceVo>();
		if (BeanUtils.isNotEmpty(params)) {
			// Keys NAME, ALIAS and STATUS; % is trimmed from both ends, so %ab% becomes a
			// substring match on ab.
			String nameTemp = (String) params.get("NAME");
			String aliasTemp = (String) params.get("ALIAS");
			String statusTemp = (String) params.get("STATUS");

			// Each non-empty key makes its own pass over all sources and appends its matches to
			// the same list.
			if (StringUtil.isNotEmpty(nameTemp)) {
				String name = StringUtil.trimBoth(nameTemp, "%");
				for (DataSourceVo vo : vos) {
					String nameValue = vo.getName();
					if (!nameValue.contains(name)) {
						continue;
					}
					resultList.add(vo);
				}
			}
			if (StringUtil.isNotEmpty(aliasTemp)) {
				String alias = StringUtil.trimBoth(aliasTemp, "%");
				for (DataSourceVo vo : vos) {
					if (!vo.getAlias().contains(alias)) {
						continue;
					}
					resultList.add(vo);
				}
			}
			if (StringUtil.isNotEmpty(statusTemp)) {
				String status = StringUtil.trim(statusTemp);
				for (DataSourceVo vo : vos) {
					String statusValue = vo.getStatus();
					if (!statusValue.equals(status)) {
						continue;
					}
					resultList.add(vo);
				}
			}
		}
		else {
			// With no params every source is returned, in a synchronized wrapper around the fresh
			// copy.
			resultList = Collections.synchronizedList(vos);
		}
		return resultList;
	}
}
