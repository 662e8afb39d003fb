package com.jaltatec.service.config;

import com.core.servlet.InitBootObject;
import com.core.xml.JDOMXMLBaseObject;
import com.core.xml.StubObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The server's configuration under WEB-INF/config: the file &lt;key&gt;.xml holds a list of stubs,
 * one &lt;item&gt; each, whose attribute "class" names the stub class and whose other attributes
 * are its values.
 */
public class ConfigManager {

	private static ConfigManager defaultManager = new ConfigManager();

	public static ConfigManager getDefault() {
		return defaultManager;
	}

	public Object getCfgData(String key, Object def) {
		Object data = loadWebInfCfg(key);
		return data != null ? data : def;
	}

	protected File getWebInfFile(String key) {
		return new File(InitBootObject.LocalUserHome, "WEB-INF" + File.separator + "config" + File.separator + key + ".xml");
	}

	/**
	 * The stubs of WEB-INF/config/&lt;key&gt;.xml; null when there is no such file.
	 */
	public Object loadWebInfCfg(String key) {
		File file = getWebInfFile(key);
		if (!file.isFile()) return null;
		JDOMXMLBaseObject xml = new JDOMXMLBaseObject(file);
		List list = new ArrayList();
		for (Iterator it = xml.Root.getChildren("item").iterator(); it.hasNext();) {
			Element item = (Element) it.next();
			try {
				StubObject stub = (StubObject) Class.forName(item.getAttributeValue("class", StubObject.class.getName()))
						.getDeclaredConstructor().newInstance();
				for (Iterator ait = item.getAttributes().iterator(); ait.hasNext();) {
					Attribute attr = (Attribute) ait.next();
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
}
