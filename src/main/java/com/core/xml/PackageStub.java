package com.core.xml;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The package configuration: every child block of a package XML file, as a list of StubObject,
 * one per &lt;item&gt;, whose attributes become its values (id and caption also set the stub's own).
 */
public class PackageStub {

	/**
	 * Static and keyed by block name. Loading again without clear appends the items a second time.
	 */
	private static Hashtable contentList = new Hashtable();

	public static Vector getContentVector(String contentId) {
		return (Vector) contentList.get(contentId);
	}

	public static Hashtable getContenetList() {
		return contentList;
	}

	/**
	 * Loads every *.xml file of dir, in name order; a block met again adds its items.
	 */
	public static void loadPackage(File dir) {
		// Only names ending in ".xml", with case counted, are loaded.
		File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
		// listFiles returns null when dir is missing or not a directory; then nothing is loaded.
		if (files == null) return;
		// Files sort by path name, so the order of items in each block does not depend on the file
		// system.
		Arrays.sort(files);
		for (File file : files) {
			JDOMXMLBaseObject xml = new JDOMXMLBaseObject(file);
			// A file that did not parse is skipped.
			if (xml.Root == null) continue;
			for (Iterator it = xml.Root.getChildren().iterator(); it.hasNext();) {
				Element block = (Element) it.next();
				Vector items = (Vector) contentList.get(block.getName());
				// A block with no items still gets an empty vector, so getContentVector returns it
				// rather than null.
				if (items == null) {
					items = new Vector();
					contentList.put(block.getName(), items);
				}
				for (Iterator iit = block.getChildren("item").iterator(); iit.hasNext();) {
					items.add(createStub((Element) iit.next()));
				}
			}
		}
	}

	public static StubObject createStub(Element item) {
		StubObject stub = new StubObject();
		for (Iterator it = item.getAttributes().iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			stub.setString(attr.getName(), attr.getValue());
		}
		// id and caption are set after the attributes are copied. A missing attribute gives null.
		stub.setID(item.getAttributeValue("id"));
		stub.setCaption(item.getAttributeValue("caption"));
		return stub;
	}

	public static void clear() {
		contentList.clear();
	}
}
