/*
 * Serializable request sent to a remote service. It names the target object and method, carries
 * the parameter and data payloads, and copies process-wide settings from JActiveDComDM.
 * InitRequestObject fills it, and the caller then serializes it whole.
 */
package callevo.bridge.classes;

import java.io.Serializable;

import callevo.dataobject.classes.JDataObject;
import callevo.dataobject.classes.JParamObject;

import zaltanor.foundation.classes.JActiveDComDM;

import jtoolkit.xml.classes.JXMLObject;

public class JRequestObject implements Serializable {
	public String BofXmlFile = null;
	public String International = null;
	public String CodeBase = null;
	public String Company = null;
	public String Product = null;

	public String ActiveObjectName = null;
	public String ActiveObjectMethodName = null;

	public String ParamObject = null;
	public Object DataObject = null;
	public Object CustomObject = null;
	public Object AdditiveObject = null;
	public String RmtServerURL = null;

	/**
	 * Param and data are cleared first, so a null argument leaves them null. A param that is not a
	 * JParamObject must already be a String, or the cast throws ClassCastException.
	 */
	public void InitRequestObject(String pActiveObjectName,
			String pActiveObjectMethodName, Object pParamObject,
			Object pDataObject, Object pCustomObject, Object pAdditiveObject) {
		ActiveObjectName = pActiveObjectName;
		ActiveObjectMethodName = pActiveObjectMethodName;

		ParamObject = null;
		DataObject = null;
		if (pParamObject != null) {
			if (pParamObject instanceof JParamObject)
				ParamObject = ((JParamObject) pParamObject).GetParamString();
			else
				ParamObject = (String) pParamObject;
		}
		if (pDataObject != null) {
			// JDataObject and JXMLObject are reduced to their root XML string. Any other value is
			// stored as given and must be serializable for the request to be written.
			if (pDataObject instanceof JDataObject)
				DataObject = ((JDataObject) pDataObject).GetRootXMLString();
			else if (pDataObject instanceof JXMLObject)
				DataObject = ((JXMLObject) pDataObject).GetRootXMLString();
			else
				DataObject = pDataObject;
		}

		CustomObject = pCustomObject;
		AdditiveObject = pAdditiveObject;

		// These values are copied when this method runs, so later reassignment of the
		// JActiveDComDM statics does not reach this request.
		BofXmlFile = JActiveDComDM.BofXmlFile;
		International = JActiveDComDM.International;
		CodeBase = JActiveDComDM.CodeBase;
		Company = JActiveDComDM.Company;
		Product = JActiveDComDM.Product;
	}

}
