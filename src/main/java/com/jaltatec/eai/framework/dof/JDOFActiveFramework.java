/*
 * Declares the data-object framework under its own category CLSID and forwards old-framework calls
 * to the DAL framework.
 */
package com.jaltatec.eai.framework.dof;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.framework.JActiveFramework;

/**
 * The data-object framework (EAI.DOF): what it holds no object for, it asks EAI.DAL for.
 */
public class JDOFActiveFramework extends JActiveFramework implements IDataActiveFramework {

	public static final String CLSID = "CLSID_DataActiveObjectCategory";

	public JDOFActiveFramework() {
		AcitveFrameworkName = "DataActiveFramework";
	}

	public Object Initialize(String Param, String Data, Object CustomObject, Object AdditiveObject) {
		setCLSID_Type(CLSID);
		return super.Initialize(Param, Data, CustomObject, AdditiveObject);
	}

	/**
	 * Forwarding through EAI.DAL.CallObjectMethod rather than the base class applies the DAL
	 * rules. A bare name gets the parameter object's EAI server as a prefix, and a server.object
	 * name may go remote.
	 */
	public Object callOldFwkObject(String ActiveObjectName, String ActiveObjectMethodName, Object Param,
			Object Data, Object CustomObject, Object AdditiveObject) throws Exception {
		return EAI.DAL.CallObjectMethod(ActiveObjectName, ActiveObjectMethodName, Param, Data, CustomObject,
				AdditiveObject);
	}
}
