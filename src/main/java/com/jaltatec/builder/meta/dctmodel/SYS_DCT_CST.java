package com.jaltatec.builder.meta.dctmodel;

/**
 * Description :数据类型标识
 * 用于模型数据的类型处理属性
 */
public interface SYS_DCT_CST {
}
