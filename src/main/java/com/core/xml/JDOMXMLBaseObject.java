/*
 * Every way of loading a document, from a string, URI, URL, stream or file, parses with SAXBuilder
 * and goes through InitDocument, which sets Doc and Root together. A parse failure is printed and
 * leaves both fields as they were, which is null for a new object, so readers must allow a null
 * Root. Elements are found with GetElementByName, read with GetElementValue and walked by index
 * with BeginEnumerate and Enumerate. GetRootXMLString writes the whole document back as compact
 * UTF-8 text.
 */
package com.core.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An XML document held as a JDOM tree (Doc, with its root element Root).
 */
public class JDOMXMLBaseObject implements IDOMXMLBaseObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the root made by CreateXmlEmpty(); the overload that takes a name replaces it for
	 * later calls as well.
	 */
	public String ROOT_NAME = "root";

	public Document Doc = null;

	public Element Root = null;

	public JDOMXMLBaseObject() {
	}

	public JDOMXMLBaseObject(String DataString) {
		InitXMLString(DataString);
	}

	public JDOMXMLBaseObject(URL url) {
		try {
			InitDocument(new SAXBuilder().build(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JDOMXMLBaseObject(InputStream is) {
		try {
			InitDocument(new SAXBuilder().build(is));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JDOMXMLBaseObject(File file) {
		try {
			InitDocument(new SAXBuilder().build(file));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void InitDocument(Document doc) {
		Doc = doc;
		Root = doc.getRootElement();
	}

	public void InitXMLString(String DataString) {
		try {
			InitDocument(new SAXBuilder().build(new StringReader(DataString)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitXMLURI(String uri) {
		try {
			InitDocument(new SAXBuilder().build(uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void CreateXmlEmpty() {
		// Replaces any loaded document with one that holds only an empty root.
		Root = new Element(ROOT_NAME);
		Doc = new Document(Root);
	}

	public void CreateXmlEmpty(String RootName) {
		ROOT_NAME = RootName;
		CreateXmlEmpty();
	}

	public Element CreateElement(String ElementName) {
		return new Element(ElementName);
	}

	public Element AddChildElement(Element Parent, String ElementName) {
		Element child = CreateElement(ElementName);
		Parent.addContent(child);
		return child;
	}

	/**
	 * The first element of that name, the root included, in document order; null when none.
	 */
	public Element GetElementByName(String ElementName) {
		// Without a document there is nothing to search.
		if (Root == null) return null;
		// The root is checked first because getDescendants does not include the element it starts
		// from.
		if (Root.getName().equals(ElementName)) return Root;
		Iterator it = Root.getDescendants(new org.jdom.filter.ElementFilter(ElementName));
		return it.hasNext() ? (Element) it.next() : null;
	}

	public String GetElementValue(Element element, String name) {
		return GetElementValue(element, name, null);
	}

	/**
	 * The attribute name of element, else the text of its child element name, else Default.
	 */
	public String GetElementValue(Element element, String name, String Default) {
		if (element == null) return Default;
		Attribute attr = element.getAttribute(name);
		// An attribute wins over a child of the same name. For <a id="1"><id>2</id></a>, asking
		// for id gives "1"; with no attribute it gives "2", and with neither it gives Default.
		if (attr != null) return attr.getValue();
		Element child = element.getChild(name);
		return child != null ? child.getText() : Default;
	}

	public boolean hasChildren(Element element) {
		return element != null && element.getChildren().size() > 0;
	}

	public List BeginEnumerate(Element element) {
		return element == null ? null : element.getChildren();
	}

	public Element Enumerate(List list, int Index) {
		// Negative or out-of-range indexes return null, so a loop can stop at the first null.
		if (list == null || Index < 0 || Index >= list.size()) return null;
		return (Element) list.get(Index);
	}

	/**
	 * Holds no state, so there is nothing to release.
	 */
	public void EndEnumerate() {
	}

	public String GetRootXMLString() {
		return GetXMLString(Doc);
	}

	public String GetXMLString(Document doc) {
		if (doc == null) return null;
		// A document never loaded gives null rather than an empty string.
		return new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(doc);
	}
}
