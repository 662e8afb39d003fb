/*
 * Subclasses the other JDOMXMLBaseObject and adds nothing; each constructor only calls the
 * matching superclass constructor.
 */
package jtoolkit.xml.classes;

/**
 * The legacy name of com.core.xml.JDOMXMLBaseObject.
 */
public class JDOMXMLBaseObject extends com.core.xml.JDOMXMLBaseObject {

	private static final long serialVersionUID = 1L;

	public JDOMXMLBaseObject() {
		super();
	}

	public JDOMXMLBaseObject(String DataString) {
		super(DataString);
	}
}
