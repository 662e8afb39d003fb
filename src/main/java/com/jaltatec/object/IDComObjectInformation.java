package com.jaltatec.object;

/*
 * 接口定义了组件对象的属性初始化方法，要求组件实现自身属性的创建与更新方法，
 * 
 */

public interface IDComObjectInformation {


}
