/*
 * Active framework for abstract data objects. On initialization it sets its category CLSID type
 * and reads its own GUID from the XML registry, then hands off to the base Initialize.
 * callESPObjectMethod returns null for every call.
 */
package jdal.foundation.classes;

import com.jaltatec.eai.registry.IRegistry;

import java.util.List;

import zaltanor.foundation.classes.JActiveDComDM;
import zaltanor.foundation.classes.JActiveFramework;

import org.jdom.Element;

public class JAbstractDataActiveFramework extends JActiveFramework implements
		IAbstractDataActiveFramework {
	final static String SOFTWARE = "SOFTWARE";

	final static String JActiveFrameworkApplications = "JActiveFrameworkApplications";

	final static String BusinessAcitveFramework = "AbstractDataActiveFramework";
	final static String GUID = "guid";

	@Override
	public Object Initialize(String Param, String Data, Object CustomObject,
			Object AdditiveObject) {
		setCLSID_Type("CLSID_AbstractDataActiveObjectCategory");

		// The GUID is looked up before super.Initialize runs.
		GetFrameworkGUID();
		super.Initialize(Param, Data, CustomObject, AdditiveObject);
		return null;
	}
	
	public void GetFrameworkGUID() {
		String KeyName, FwkGUID;
		Element ClassesRoot;
		List nodelist;
		Element node;
		int Index = 0;
		// Builds a path such as
		// SOFTWARE\JActiveFrameworkApplications\<Company>\<Product>\<Tier>\AbstractDataActiveFramework
		// from inherited fields.
		KeyName = SOFTWARE + "\\" + JActiveFrameworkApplications + "\\"
				+ Company + "\\" + Product + "\\" + Tier + "\\"
				+ BusinessAcitveFramework;

		ClassesRoot = JActiveDComDM.XMLRegistry.RegOpenKey(IRegistry.HKEY_LOCAL_MACHINE, KeyName);
		nodelist = JActiveDComDM.XMLRegistry.BeginEnumerate(ClassesRoot);

		// Only the first enumerated child (index 0) is read, and its guid attribute becomes the
		// object GUID. If the key has no children, the GUID is left unchanged.
		if (nodelist != null) {
			node = JActiveDComDM.XMLRegistry.Enumerate(nodelist, Index++);
			if (node != null) {
				Element ClassElement = node;
				FwkGUID = ClassElement.getAttribute(GUID).getValue();
				setObjectGUID(FwkGUID);
			}
		}

	}

	@Override
	public Object callESPObjectMethod(String ActiveObjectName,
			String ActiveObjectMethodName, Object Param, Object Data,
			Object CustomObject, Object AdditiveObject) {
		return null;
	}
}
