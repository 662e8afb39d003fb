/*
 * Exposes the JDOMXMLBaseObject constructors for string, URL and stream input, and passes each one
 * straight to the superclass.
 */
package com.core.xml;

import java.io.InputStream;
import java.net.URL;

public class JXMLBaseObject extends JDOMXMLBaseObject{
	
	public JXMLBaseObject() {
		super();
	} 
	
	public JXMLBaseObject(String DataString){
		super(DataString);
	}
	
	public JXMLBaseObject(URL url){
		super(url);
	}
	
	public JXMLBaseObject(InputStream is){
		super(is);
	}
}
