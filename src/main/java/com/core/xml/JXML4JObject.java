/*
 * Thin subclass of JXMLObject, passing the XML string straight through.
 */
package com.core.xml;

public class JXML4JObject extends JXMLObject {
   public JXML4JObject() {
      super();
   }
   public JXML4JObject(String DataString) {
	  super(DataString);   	
   }	
}
