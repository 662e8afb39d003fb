package com.core.xml;

import java.util.List;

import org.jdom.Element;

/**
 * Read access to a JDOM tree: find elements by name, read attribute values and walk children.
 */
public interface IDOMXMLBaseObject {

	/**
	 * Returns null when no element has that name.
	 */
	public Element GetElementByName(String ElementName);

	public String GetElementValue(Element element, String name);

	public String GetElementValue(Element element, String name, String Default);

	/**
	 * The children of element, or null for a null element.
	 */
	public List BeginEnumerate(Element element);

	/**
	 * The Index-th element of list, or null past its end.
	 */
	public Element Enumerate(List list, int Index);

	/**
	 * Ends a walk begun with BeginEnumerate.
	 */
	public void EndEnumerate();
}
