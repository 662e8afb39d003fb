/*
 * XML data object whose two constructors, one empty and one taking a data string, only pass
 * through to JDOMXMLBaseObject.
 */
package com.jaltatec.eai.data;

import com.core.xml.JDOMXMLBaseObject;

public class JDataObject extends JDOMXMLBaseObject {
    public JDataObject() {
        super();
    }

    public JDataObject(String DataString) {
        super(DataString);
    }
}
