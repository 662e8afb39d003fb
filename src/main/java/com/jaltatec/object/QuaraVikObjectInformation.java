package com.jaltatec.object;

/*
 * 类JDComObjectInformation为组件对象的属性操作提供了一个统一的处理基类。
 * 
 */

public class QuaraVikObjectInformation extends QuaraVikObject implements
		IDComObjectInformation {

}
