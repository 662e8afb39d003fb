package com.jaltatec.pub.util;

/**
 * 
 * 编号结构对象
 */
public class JBHStructObject {
	/**
	 * Strings start as null and the ints start as 0.
	 */
	public String BH;// 编号
	public String ORDE;// 排序编号
	public String MC;// 名称
	public String TYPE;// 类型
	public int JS;
	public int MX;
}
