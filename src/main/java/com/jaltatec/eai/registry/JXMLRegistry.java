package com.jaltatec.eai.registry;

import com.core.xml.JDOMXMLBaseObject;

import java.io.File;

import org.jdom.Element;

/**
 * The registry, held in an XML file: the root's children are the root keys in the order of the
 * HKEY constants, and each part of a key path ("\\" or "/" separated) is a child element.
 */
public class JXMLRegistry extends JDOMXMLBaseObject implements IRegistry {

	private static final long serialVersionUID = 1L;

	protected File registryFile;

	public JXMLRegistry(File registryFile) {
		this.registryFile = registryFile;
	}

	public boolean InitRegistry() {
		// False when the file is missing or is not a plain file, and also false when loading
		// leaves no root.
		if (!registryFile.isFile()) return false;
		InitXMLURI(registryFile.toURI().toString());
		return Root != null;
	}

	public Element RegOpenKey(int hkey, String LpSubKey) {
		Element key = Enumerate(BeginEnumerate(Root), hkey);
		return RegOpenKey(key, LpSubKey);
	}

	public Element RegOpenKey(Element HKey, String LpSubKey) {
		Element key = HKey;
		// Splits on either separator, so "A\\B/C" opens A, then B, then C. Empty parts from
		// leading or doubled separators are skipped.
		for (String part : LpSubKey.split("[\\\\/]")) {
			// A missing root key or any missing part makes the whole path null.
			if (key == null) return null;
			if (part.length() > 0) key = key.getChild(part);
		}
		return key;
	}

	/**
	 * Nothing is held open here, so this always returns 0.
	 */
	public int RegCloseKey(Element Key) {
		return 0;
	}

	public Element IsExistKey(Element Key, String LpSubKey) {
		return RegOpenKey(Key, LpSubKey);
	}
}
