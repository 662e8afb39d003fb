package com.jaltatec.object;

/*
 * IChildLinkParentKey定义了一些处理与其上级对象直接关联的方法，这些方法为
 * 一些对象指定了自动联机（或脱机）方式，定义了对象自包含的一些方法
 * 
 */

public interface ChildLinkParentKey {

	// 返回上级对象常见的主键关键字（它往往与子对象的联接关键字相同，或者存在
	// 较大相关性）
	public Object getMasterKey();
}
