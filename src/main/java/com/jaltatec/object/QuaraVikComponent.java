/*
 * Swing component that keeps a name and a GUID in plain fields and answers QueryInterface with
 * itself only when the requested ID equals its GUID.
 */
package com.jaltatec.object;

import javax.swing.JComponent;

/*
 * 缺省组件类，这个类提供了一个按照IDComInterface与IDComObjectInformation要求
 * 实现约束的示例，其它组件可以直接以该类为基类，或者在实现自定义功能时参照该
 * 类方法。
 * 
 */

public class QuaraVikComponent extends JComponent implements IDComInterface, IDComObjectInformation {

	protected String ObjectName;

	protected String ObjectGUID;

	public QuaraVikComponent() {
		super();
	}

	/*
	 * 本类实现约束于IDComInterface接口的QueryInterface函数，如果从用从QueryInterface
	 * 函数能够取得当前对象，则需要重定义本类的QueryInterface函数方法。
	 */
	public Object QueryInterface(String strID) {
		// The == test covers the case where both are null, so a component with no GUID returns
		// itself for a null ID; otherwise equals compares the text.
		if ((ObjectGUID == strID) || (ObjectGUID != null && ObjectGUID.equals(strID))){
			return this;
		}else {
			return null;
		}
	}

	// setObjectGUID与setObjectName必须提供一个全面的极简方法，此方法不得附加
	// 任何类的带有属性性质的方法或任何携带原始格式信息的方法。

	public void setObjectGUID(String strObjectID) {
		ObjectGUID = strObjectID;
	}

	public void setObjectName(String strObjectName) {
		ObjectName = strObjectName;
	}

	public String getObjectName() {
		return ObjectName;
	}

	public String getObjectGUID() {
		return ObjectGUID;
	}

	/*
	 * 返回当前程序的接口属性类型
	 * 
	 */
	public int getInterfaceType() {
		return 0;
	}

}
