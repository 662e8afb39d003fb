package com.jaltatec.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置文件配置标签，根据前缀字段加载相应配置文件
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyConfig {
	/**
	 * 配置文件前缀
     */
	String prefix();

	/**
	 * 文件名
     */
	String file() default "";
	
}
