/*
 * Static helpers that identify a database type and schema and choose a table-name case policy. The
 * type can come from a JDBC URL prefix, a driver class name, or a live connection's product name.
 * Each of these maps to the same short labels, such as oracle, mssql, mysql, dm and postgres.
 * Schema lookup opens a connection and, for PostgreSQL only, reads searchpath or currentSchema
 * from the URL's query string. The alias-based helpers resolve data sources through the Spring
 * context, and the case policy follows the type held by DbContextHolder.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 数据库工具类
 * 
 *
 */
public class DbUtil {
	
	/**
	 * Used only by getDBSchemaByAlias to log a failed schema lookup.
	 */
	private static Logger logger = LoggerFactory.getLogger(DbUtil.class);
	
	/** 默认 */
	public static final String BUSINESS_DEF = "def";
	/** 统一大写 */
	public static final String BUSINESS_UPPER = "upper";
	/** 统一小写 */
	public static final String BUSINESS_LOWER = "lower";
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private DbUtil(){
		
	}
	
    /**
     * 根据连接url 获取数据库类型 
     * <p>
     * <pre>
     * JDBC URL                                                           数据库类型
     * -----------------------------------------------------------------------------
     * jdbc:derby:dbname;urlargs                                          derby
     * jdbc:mysql://host:port/dbname;urlargs                              mysql
     * jdbc:oracle:thin:@host:port:dbname                                 oracle
     * jdbc:microsoft:sqlserver://host:port;DatabaseName=DbName;urlargs   mssql
     * jdbc:sybase:Tds:host:port/dbname?urlargs                           sybase
     * jdbc:jtds:<server_type>://<host>[:<port>][/<database>][;<property>=<value>[;...]]
     * jdbc:fake:                                                         mock
     * jdbc:mock:
     * jdbc:postgresql:database
     * jdbc:hsqldb:dbname
     * jdbc:db2:dbname
     * jdbc:sqlite:dbname
     * jdbc:ingres:dbname
     * jdbc:h2:dbname
     * jdbc:mckoi:dbname
     * jdbc:cloudscape:dbname;urlargs
     * jdbc:informix-sqli:dbname;urlargs
     * jdbc:timesten:dbname;urlargs
     * jdbc:as400:dbname;urlargs
     * jdbc:sapdb:dbname;urlargs
     * jdbc:JSQLConnect:dbname;urlargs
     * jdbc:JTurbo:dbname;urlargs
     * jdbc:firebirdsql:dbname;urlargs
     * jdbc:interbase:dbname;urlargs
     * jdbc:pointbase:dbname;urlargs
     * jdbc:edbc:dbname;urlargs
     * jdbc:mimer:multi1:dbname;urlargs
     * jdbc:dm:dbname;urlargs                                               dm
     * </pre>
     * </p>
     * 
     * 
     * @param url 
     * @return 数据库类型 
     */
    public static String getDbTypeByUrl(String url) {
        // Null and empty URLs both give null, the same result as an unrecognized prefix.
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("jdbc:derby:")) {
            return "derby";
        } else if (url.startsWith("jdbc:mysql:")) {
            return "mysql";
        } else if (url.startsWith("jdbc:oracle:")) {
            return "oracle";
        } else if (url.startsWith("jdbc:microsoft:")) {
            return "mssql";
        } else if (url.startsWith("jdbc:sqlserver:")) {
            // Second spelling of the SQL Server prefix, labelled mssql like jdbc:microsoft:.
            return "mssql";
        } else if (url.startsWith("jdbc:sybase:Tds:")) {
            // Requires the Tds subprotocol; jdbc:sybase: alone falls through to null.
            return "sybase";
        } else if (url.startsWith("jdbc:jtds:")) {
            return "jtds";
        } else if (url.startsWith("jdbc:fake:") || url.startsWith("jdbc:mock:")) {// 测试用
            return "mock";
        } else if (url.startsWith("jdbc:postgresql:")) {
            return "postgres";
        } else if (url.startsWith("jdbc:hsqldb:")) {
            return "hsql";
        } else if (url.startsWith("jdbc:db2:")) {
            return "db2";
        } else if (url.startsWith("jdbc:sqlite:")) {
            return "sqlite";
        } else if (url.startsWith("jdbc:ingres:")) {
            return "ingres";
        } else if (url.startsWith("jdbc:h2:")) {
            return "h2";
        } else if (url.startsWith("jdbc:mckoi:")) {
            return "mckoi";
        } else if (url.startsWith("jdbc:cloudscape:")) {
            return "cloudscape";
        } else if (url.startsWith("jdbc:informix-sqli:")) {
            return "informix";
        } else if (url.startsWith("jdbc:timesten:")) {
            return "timesten";
        } else if (url.startsWith("jdbc:as400:")) {
            return "as400";
        } else if (url.startsWith("jdbc:sapdb:")) {
            return "sapdb";
        } else if (url.startsWith("jdbc:JSQLConnect:")) {
            return "JSQLConnect";
        } else if (url.startsWith("jdbc:JTurbo:")) {
            return "JTurbo";
        } else if (url.startsWith("jdbc:firebirdsql:")) {
            return "firebirdsql";
        } else if (url.startsWith("jdbc:interbase:")) {
            return "interbase";
        } else if (url.startsWith("jdbc:pointbase:")) {
            return "pointbase";
        } else if (url.startsWith("jdbc:edbc:")) {
            return "edbc";
        } else if (url.startsWith("jdbc:mimer:multi1:")) {
            return "mimer";
        } else if (url.startsWith("jdbc:dm:")) {
            return "dm";
        } else {
            return null;
        }
    }
    
    /**
     * 根据driver 获取数据库类型 
     * <p>
     * <pre>
     * JDBC URL                                                           数据库类型
     * -----------------------------------------------------------------------------
     * com.mysql.jdbc.Driver                                          	  mysql
     * oracle.jdbc.driver.OracleDriver                                    oracle
     * com.microsoft.jdbc.sqlserver.SQLServer                             mssql
     * org.postgresql.Driver                                              postgres
     * com.dameng.DmDriver                                                dm
     * </pre>
     * </p>
     * 
     * 
     * @param driver 
     * @return 数据库类型 
     */
    public static String getDbTypeByDriver(String driver) {
        // Empty driver names give null without testing substrings.
        if (StringUtil.isEmpty(driver)) {
            return null;
        }
        // Substring tests run in this order and are case-sensitive. For example,
        // com.mysql.jdbc.Driver fails the oracle, SQLServer and db2 tests and stops at mysql.
        // Reordering changes results for names that contain several of these tokens.
        if (driver.contains("oracle")) {
            return "oracle";
        } else if (driver.contains("SQLServer")) {
            return "mssql";
        } else if (driver.contains("db2")) {
            return "db2";
        } else if (driver.contains("mysql")) {
            return "mysql";
        } else if (driver.contains("h2")) {
            return "h2";
        } else if (driver.contains("dm")) {
            // The two-letter dm test comes after the longer tokens, so it only decides names none
            // of them matched.
            return "dm";
        } else if (driver.contains("postgres")) {
            return "postgres";
        } else {
        	return null;
        }
    }
    
    /**
	 * 根据DataSource 获得数据库类型
	 * oracle|mssql|db2|mysql|h2|dm|postgres
	 * @param ds
	 * @return String
	 * @throws SQLException
	 */
	public static String getDbTypeByDataSource(DataSource ds) throws SQLException{
		// Returns null without opening a connection when BeanUtils.isEmpty rejects ds.
		if(BeanUtils.isEmpty(ds)){
			return null;
		}
		Connection conn = null;
		try {
		    conn = ds.getConnection();
			DatabaseMetaData dbmd = conn.getMetaData();
			// Case-sensitive substring tests on the product name, first match wins; a product name
			// of PostgreSQL fails every earlier test and yields postgres.
			String dataBaseType = dbmd.getDatabaseProductName();
			
			if(dataBaseType.contains("Oracle")){
		    	return "oracle";
		    } else if(dataBaseType.contains("SQL Server")){
		    	return "mssql";
		    } else if(dataBaseType.contains("DB2")){
		    	return "db2";
		    } else if(dataBaseType.contains("MySQL")){
		    	return "mysql";
		    } else if(dataBaseType.contains("H2")){
		    	return "h2";
		    } else if(dataBaseType.contains("dm") || dataBaseType.contains("DM DBMS")){
		    	return "dm";
		    } else if(dataBaseType.contains("PostgreSQL")){
		    	return "postgres";
		    }
		} catch(Exception e) {
			// Any failure, including getConnection or metadata errors, is reported as null rather
			// than thrown, so callers see null for both unknown and unreachable databases.
			return null;
		} finally {
            // Spring's releaseConnection closes the connection unless it is bound to the current
            // thread's transaction, so a caller's transactional connection stays open.
            DataSourceUtils.releaseConnection(conn, ds);
        }
		return null;
	}
	
	/**
	 * 根据DataSource 获得数据库Schema ，常用于PostgreSQL
	 * <p>
	 * <pre>
	 * 应用场景：
	 * 		DbUtil.getDbSchemaByDataSource(dataSource);
	 * 示例：
	 * 1:dataSource配置如下：
	 * 	&lt;bean id=&quot;dataSource&quot; class=&quot;org.apache.commons.dbcp.BasicDataSource&quot;&gt;
	 *		&lt;property name=&quot;driverClassName&quot; value=&quot;org.postgresql.Driver&quot; /&gt;
	 *		&lt;property name=&quot;url&quot; value=&quot;jdbc:postgresql://localhost:5432/dbname?searchpath=bpm&amp;amp;currentSchema=bpm&quot; /&gt;
	 *			&lt;property name=&quot;username&quot; value=&quot;postgres&quot; /&gt;
	 *			&lt;property name=&quot;password&quot; value=&quot;******&quot; /&gt;
	 *			&lt;!-- 其它配置 --&gt;
	 *	&lt;/bean&gt;
	 * 返回：bpm
	 * 2:dataSource配置如下：
	 * 	&lt;bean id=&quot;dataSource&quot; class=&quot;org.apache.commons.dbcp.BasicDataSource&quot;&gt;
	 *		&lt;property name=&quot;driverClassName&quot; value=&quot;org.postgresql.Driver&quot; /&gt;
	 *		&lt;property name=&quot;url&quot; value=&quot;jdbc:postgresql://localhost:5432/dbname?currentSchema=bpm&amp;amp;searchpath=bpm&quot; /&gt;
	 *			&lt;property name=&quot;username&quot; value=&quot;postgres&quot; /&gt;
	 *			&lt;property name=&quot;password&quot; value=&quot;******&quot; /&gt;
	 *			&lt;!-- 其它配置 --&gt;
	 *	&lt;/bean&gt;
	 * 返回：bpm
	 * 3:dataSource配置如下：
	 * 	&lt;bean id=&quot;dataSource&quot; class=&quot;org.apache.commons.dbcp.BasicDataSource&quot;&gt;
	 *		&lt;property name=&quot;driverClassName&quot; value=&quot;org.postgresql.Driver&quot; /&gt;
	 *		&lt;property name=&quot;url&quot; value=&quot;jdbc:postgresql://localhost:5432/dbname&quot; /&gt;
	 *			&lt;property name=&quot;username&quot; value=&quot;postgres&quot; /&gt;
	 *			&lt;property name=&quot;password&quot; value=&quot;******&quot; /&gt;
	 *			&lt;!-- 其它配置 --&gt;
	 *	&lt;/bean&gt;
	 * 返回：public
	 * 其它情况返回null，用于标识是否使用。
	 * </pre>
	 * </p>
	 * 
	 * @param ds
	 * @return
	 * @throws SQLException 
	 */
	public static String getDbSchemaByDataSource(DataSource ds) throws SQLException{
		// Same empty check as getDbTypeByDataSource: null comes back before any connection is
		// opened.
		if(BeanUtils.isEmpty(ds)){
			return null;
		}
		Connection conn = null;
		try {
		    conn = ds.getConnection();
			DatabaseMetaData dbmd = conn.getMetaData();
			// 获取数据库的类型
			String dataBaseType = dbmd.getDatabaseProductName();
			// PostgreSQL
		    if(dataBaseType.contains("PostgreSQL")){
		    	// The URL is taken from the connection metadata, and only this branch parses it,
		    	// so every other product gets null.
		    	String url = dbmd.getURL(); // 获得url
		    	// 排除无参情况
		    	String [] urlArray = url.split("\\?");
		    	// A URL with no question mark splits into one piece and gets public; so does one
		    	// ending in a bare question mark, because split drops the trailing empty string.
		    	if(urlArray.length==1){
		    		return "public";
		    	}
		    	// Only the text between the first and second question mark is read; anything after
		    	// a second one is ignored.
		    	String urlParam = urlArray[1];
				// searchpath is checked before currentSchema, so with
				// ?currentSchema=a&searchpath=b the result is b whatever the order in the URL.
				if(urlParam.contains("searchpath=")){
					// A query string holding the literal text &amp; is split on it; otherwise it
					// is split on a plain &.
					if(urlParam.contains("&amp;")){
						String [] urlParamArray = urlParam.split("&amp;");
						for (String urlParamItem : urlParamArray) {
							if(urlParamItem.contains("searchpath=")){
								// The key is removed by replaceAll, so searchpath=bpm yields bpm;
								// the first matching pair wins.
								return urlParamItem.replaceAll("searchpath=", "");
							}
						}
					}else{
						String [] urlParamArray = urlParam.split("&");
						for (String urlParamItem : urlParamArray) {
							if(urlParamItem.contains("searchpath=")){
								return urlParamItem.replaceAll("searchpath=", "");
							}
						}
					}
				}
				if(urlParam.contains("currentSchema=")){
					if(urlParam.contains("&amp;")){
						String [] urlParamArray = urlParam.split("&amp;");
						for (String urlParamItem : urlParamArray) {
							if(urlParamItem.contains("currentSchema=")){
								return urlParamItem.replaceAll("currentSchema=", "");
							}
						}
					}else{
						String [] urlParamArray = urlParam.split("&");
						for (String urlParamItem : urlParamArray) {
							if(urlParamItem.contains("currentSchema=")){
								return urlParamItem.replaceAll("currentSchema=", "");
							}
						}
					}
				}
				// A query string naming neither key still defaults to public.
				return "public";
		    }
		    return null;
		} catch(SQLException e) {
			// Connection and metadata errors reach the caller, as the signature declares.
			throw e;
		} catch(Exception e) {
			// Any other error becomes null, as in the type lookup.
			return null;
		} finally {
            try {
            	// The connection is closed directly rather than through DataSourceUtils; a failure
            	// while closing is swallowed so it never replaces the result.
            	if(null != conn && !conn.isClosed()){
            		conn.close();
            	}
            } catch (SQLException e) {
            }
        }
	}
    
    /**
     * 获取当前数据库类型。
     * 
     * @return
     */
    public static String getCurDBtype(){
    	// Returns the type DbContextHolder currently holds; getBusinessTableUpperOrLower depends
    	// on it.
    	return DbContextHolder.getDbType();
    }
    
    /**
     * 根据数据源别名获取数据库类型
     * @param alias
     * @return
     */
    public static String getDBtypeByAliases(String alias){
    	// Starts as the empty string, so an unknown alias yields an empty string rather than null.
    	String dbtype="";
    	 // 获取数据源配置服务接口
	     IDataSource iDataSource =  AppUtil.getBean(IDataSource.class);
	     // Scans every configured vo in turn; the first whose alias equals the argument exactly
	     // supplies its stored dbType.
	     List <DataSourceVo> allDataSourceVo =  iDataSource.getAllDataSourceVo();
	     for (DataSourceVo dataSourceVo : allDataSourceVo) {
	         if(dataSourceVo.getAlias().equals(alias)){
	        	 dbtype =  dataSourceVo.getDbType();
	        	 break;  
	         }
	     }
	     return dbtype;
    }
    
    /**
     * 根据数据源别名获取数据库schema
     * @param alias
     * @return
     */
    public static String getDBSchemaByAlias(String alias){
    	String schema = null;
    	try {
    		// Resolves the alias to a DataSource through DataSourceUtil and reuses the rules of
    		// getDbSchemaByDataSource, so non-PostgreSQL aliases give null.
    		schema = getDbSchemaByDataSource(DataSourceUtil.getDataSourceByAlias(alias));
		} catch (SQLException e) {
			// Logged at warn level; schema stays null.
			logger.warn(e.getMessage(),e);
		}
    	return schema;
    }
    
    /**
     * 获取业务表表名大小写
     * @return
     */
    public static String getBusinessTableUpperOrLower(){
    	//  大写情形
    	if("oracle".equals(getCurDBtype())){
    		// getCurDBtype is read again for each test; a null or unlisted type matches no branch
    		// and reaches the final BUSINESS_DEF.
    		return BUSINESS_UPPER;
    	}
    	// 原有定义
    	else if("mssql".equals(getCurDBtype())){
    		return BUSINESS_DEF;
    	}
    	// 原有定义
    	else if("db2".equals(getCurDBtype())){
    		return BUSINESS_DEF;
    	}
    	// 小写情形
    	else if("mysql".equals(getCurDBtype())){
    		// mysql is the only type mapped to lower case.
    		return BUSINESS_LOWER;
    	}
    	// 原有定义
    	else if("h2".equals(getCurDBtype())){
    		return BUSINESS_DEF;
    	}
    	//  大写情形
    	else if("dm".equals(getCurDBtype())){
    		return BUSINESS_UPPER;
    	}
    	//  大写情形
    	else if("postgres".equals(getCurDBtype())){
    		return BUSINESS_UPPER;
    	}
    	// 默认
    	return BUSINESS_DEF;
    }
}
