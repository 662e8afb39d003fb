/*
 * XML data holder that adds no behavior to JDOMXMLBaseObject and can be built from a string.
 */
package callevo.dataobject.classes;

import jtoolkit.xml.classes.JDOMXMLBaseObject;

public class JDataObject extends JDOMXMLBaseObject {
	public JDataObject() {
		super();
	}

	public JDataObject(String DataString) {
		super(DataString);
	}

}
