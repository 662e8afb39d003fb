package jtoolkit.xml.classes;

/**
 * A legacy XML data object; element names are kept as given.
 */
public class JXMLObject extends JDOMXMLBaseObject {

	private static final long serialVersionUID = 1L;

	public JXMLObject() {
		super();
	}

	/**
	 * Parsing of DataString is left entirely to the parent constructors.
	 */
	public JXMLObject(String DataString) {
		super(DataString);
	}
}
