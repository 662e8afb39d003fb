package com.jaltatec.builder.meta.dctmodel;

/**
 * 
 * Description :码表内容中的设置项:用于和码表相关联的其它处理属性
 * 例如要将某个复杂处理的类型进行翻译，通过配置附属属性
 */
public interface  SYS_DCT_CTN_CST {
}
