/*
 * Keeps the Spring ApplicationContext in a static field when Spring hands it over, so static code
 * can fetch beans and read properties. Every static method reads that field, so none works before
 * the context has set it.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 保存Spring上下文，供静态方法取bean和配置；需在使用它的bean之前声明。
 */
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> cls) {
		return context.getBean(cls);
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	/**
	 * 从上下文的Environment读取配置（系统属性、环境变量等）。
	 */
	public static String getProperty(String key, String defaultValue) {
		// Gives defaultValue when no property source holds the key.
		return context.getEnvironment().getProperty(key, defaultValue);
	}
}
