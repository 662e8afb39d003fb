/*
 * Prefixes every element name with XML_ on creation and lookup, so callers pass bare names; for
 * example, GetElementByName("ResultSet") searches for XML_ResultSet.
 */
package com.core.xml;

import java.net.URL;

import org.jdom.Element;

/**
 * <p>
 * 所有节点名称均以XML_开头
 */
public class JXMLObject extends JXMLBaseObject {
	
	public JXMLObject() {
		super();
	}
	
	public JXMLObject(String DataString) {
	    super(DataString);	
	}

	public JXMLObject(URL url) {
		super(url);
    }
	
	/**
	 * Loads a new XML string after construction through InitXMLString.
	 */
	public void InitXMLObject(String DataString){
	    InitXMLString(DataString);
	}
	
	@Override
	public Element CreateElement(String ElementName) {
		return super.CreateElement("XML_"+ElementName);
	}
	
	@Override
	public Element GetElementByName(String ElementName) {
		return super.GetElementByName("XML_"+ElementName);
	}
}
