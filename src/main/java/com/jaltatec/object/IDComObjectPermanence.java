package com.jaltatec.object;

/*
 * 接口定义了组件对象的属性持久化方法  ，要求组件实现自身属性的存盘与读取功能
 *  
 */

public interface IDComObjectPermanence  {


}
