/*
 * Reads string resources from an XML document loaded by URI, where each key is an element that
 * holds its value in a text attribute.
 */
package com.core.xml;

import org.jdom.Element;

/**
 *  资源文件处理
 */
public class JXMLResourceReadObject extends JXMLBaseObject{
	
	public JXMLResourceReadObject(String uri){
		InitXMLURI(uri);
	}
	
	public JXMLResourceReadObject(){
	}
	
	public String GetString(String KeyName,String Default){
		String ResString = Default;
		Element ResElement = GetElementByName(KeyName);
		// Default is returned only when no element named KeyName exists.
		if(ResElement!=null) ResString = ResElement.getAttribute("text").getValue();
		return ResString;
	}
}
