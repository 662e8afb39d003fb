package com.jaltatec.service.config;

import com.core.servlet.InitBootObject;
import com.core.xml.JDOMXMLBaseObject;
import com.core.xml.StubObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The server's configuration files. A configuration is a list of stubs, kept as an XML file
 * &lt;key&gt;.xml of &lt;item&gt;s whose attribute "class" names the stub class and whose other
 * attributes are its values. The WEB-INF configuration lives in WEB-INF/config, the other in
 * the package folder "config"; package folders are under WEB-INF/classes/Package.
 */
public class ConfigManager {

	private static ConfigManager defaultManager = new ConfigManager();

	public static ConfigManager getDefault() {
		return defaultManager;
	}

	/**
	 * Only the WEB-INF configuration is read. def comes back only when the file is absent; a file
	 * with no items gives an empty list.
	 */
	public Object getCfgData(String key, Object def) {
		Object data = loadWebInfCfg(key);
		return data != null ? data : def;
	}

	/**
	 * All paths are resolved under InitBootObject.LocalUserHome.
	 */
	public File getPackageDir(String name) {
		return new File(InitBootObject.LocalUserHome, "WEB-INF/classes/Package/" + name);
	}

	protected File getWebInfFile(String key) {
		return new File(InitBootObject.LocalUserHome, "WEB-INF/config/" + key + ".xml");
	}

	public Object loadWebInfCfg(String key) {
		return load(getWebInfFile(key));
	}

	public void saveWebInfCfg(String key, Object config) throws Exception {
		// config must be a List of StubObject. A wrong type fails in the cast before the file is
		// opened.
		save(getWebInfFile(key), key, (List) config);
	}

	public Object loadConfig(String key) {
		return load(new File(getPackageDir("config"), key + ".xml"));
	}

	public void saveConfig(String key, Object config) throws Exception {
		// config must be a List of StubObject. A wrong type fails in the cast before the file is
		// opened.
		save(new File(getPackageDir("config"), key + ".xml"), key, (List) config);
	}

	/**
	 * The stubs of file; null when there is no such file.
	 */
	protected List load(File file) {
		// A missing file gives null. An existing file with no items gives an empty list.
		if (!file.isFile()) return null;
		JDOMXMLBaseObject xml = new JDOMXMLBaseObject(file);
		List list = new ArrayList();
		for (Iterator it = xml.Root.getChildren("item").iterator(); it.hasNext();) {
			Element item = (Element) it.next();
			try {
				// An item without "class" becomes a plain StubObject. A named class needs a
				// no-argument constructor.
				StubObject stub = (StubObject) Class.forName(item.getAttributeValue("class", StubObject.class.getName()))
						.getDeclaredConstructor().newInstance();
				for (Iterator ait = item.getAttributes().iterator(); ait.hasNext();) {
					Attribute attr = (Attribute) ait.next();
					// Every attribute, id and caption included, is also kept as a string value.
					// "class" is skipped so it is not read back as data.
					if (!"class".equals(attr.getName())) stub.setString(attr.getName(), attr.getValue());
				}
				stub.setID(item.getAttributeValue("id"));
				stub.setCaption(item.getAttributeValue("caption"));
				list.add(stub);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Writes the stubs' text values (values of other types are not kept).
	 */
	protected synchronized void save(File file, String key, List stubs) throws Exception {
		Element root = new Element(key);
		for (int i = 0; stubs != null && i < stubs.size(); i++) {
			StubObject stub = (StubObject) stubs.get(i);
			Element item = new Element("item");
			item.setAttribute("class", stub.getClass().getName());
			for (Iterator it = stub.getStubTable().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys become XML attribute names, so a key that is not a valid XML name makes
				// JDOM reject the item.
				if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
					item.setAttribute((String) entry.getKey(), (String) entry.getValue());
				}
			}
			root.addContent(item);
		}
		// Creates the config folder on the first save.
		file.getParentFile().mkdirs();
		// The file is rewritten in place. The try closes the stream even when output fails.
		try (OutputStream out = new FileOutputStream(file)) {
			new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(new Document(root), out);
		}
	}
}
