package com.jaltatec.bz.service;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.sql.JConnection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A service of the package configuration. Its item in the block "BZService" (id = the service
 * key) names the context builder (contextBuilder) and whether it needs a database connection
 * (connection="0" when not); the block named by the key lists its components (clazz) and, with
 * the attribute component = a component's id, that component's plugins. A run makes the context
 * and response, runs every component's prepare, then process, then finish step, and answers the
 * context's response object, holding the response when nothing else was set.
 */
public class ServiceContainer {

	public static final String SERVICE_BLOCK = "BZService";

	protected StubObject serviceStub;

	/**
	 * Components in the order of their items. Every step goes through them in this order.
	 */
	protected List componentList = new ArrayList();

	/**
	 * The service of that key, with new components and plugins; null when it is not configured.
	 */
	public static ServiceContainer getInstance(String serviceKey) throws Exception {
		// The configuration is read on each call, so every container gets new component and plugin
		// objects of its own.
		Vector services = PackageStub.getContentVector(SERVICE_BLOCK);
		for (int i = 0; services != null && i < services.size(); i++) {
			StubObject stub = (StubObject) services.get(i);
			// A null key never matches, so it gives null.
			if (serviceKey != null && serviceKey.equals(stub.getID())) {
				ServiceContainer container = new ServiceContainer();
				container.serviceStub = stub;
				container.load(PackageStub.getContentVector(serviceKey));
				return container;
			}
		}
		return null;
	}

	protected void load(Vector items) throws Exception {
		// LinkedHashMap keeps item order. A second item with the same id replaces the earlier
		// instance but keeps its place.
		Map components = new LinkedHashMap();
		for (int i = 0; items != null && i < items.size(); i++) {
			StubObject item = (StubObject) items.get(i);
			Object instance = Class.forName(item.getString("clazz", null)).getDeclaredConstructor().newInstance();
			String owner = item.getString("component", null);
			// An item without a component attribute is a component. An item with one is a plugin
			// of the component of that id, and that component must come earlier in the block.
			if (owner == null) {
				((ServiceComponentAdapter) instance).setStubObject(item);
				components.put(item.getID(), instance);
			} else {
				ServicePluginAdapter plugin = (ServicePluginAdapter) instance;
				plugin.setStubObject(item);
				// The item's attributes fill the plugin's String setters before the plugin is
				// attached.
				setProperties(plugin, item);
				((ServiceComponentAdapter) components.get(owner)).addPlugin(plugin);
			}
		}
		componentList.addAll(components.values());
	}

	/**
	 * Sets each String property of the plugin that the item names.
	 */
	protected static void setProperties(Object plugin, StubObject item) throws Exception {
		for (Iterator it = item.getStubTable().keySet().iterator(); it.hasNext();) {
			String name = it.next().toString();
			// An empty attribute name has no first letter to capitalise.
			if (name.length() == 0) continue;
			// Bean-style setter name, e.g. attribute tableName gives setTableName.
			String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (Method m : plugin.getClass().getMethods()) {
				// Only public one-argument String setters are called; setters of other types are
				// left alone.
				if (m.getName().equals(setter) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
					m.invoke(plugin, item.getString(name, null));
				}
			}
		}
	}

	public JResponseObject runService(JParamObject PO, Object dataObject, Object customObject, Object addinObject) throws Exception {
		ServiceContextBuilder builder = (ServiceContextBuilder) Class.forName(
				serviceStub.getString("contextBuilder", ServiceContextBuilder.class.getName())).getDeclaredConstructor().newInstance();
		// connection defaults to "1", so a connection is opened unless the item says "0".
		JConnection conn = "0".equals(serviceStub.getString("connection", "1")) ? null : JConnection.getInstance(PO);
		try {
			ESPServerContext context = builder.newContext(PO, conn, dataObject, customObject, addinObject, 0);
			Object response = builder.createResponse(context);
			try {
				// All components finish one step before any component starts the next. A break in
				// any step ends the whole run, and the later steps are skipped, FINISH included.
				steps: for (int step = ServiceComponentAdapter.PREPARE; step <= ServiceComponentAdapter.FINISH; step++) {
					for (int i = 0; i < componentList.size(); i++) {
						ServiceComponentAdapter component = (ServiceComponentAdapter) componentList.get(i);
						component.executeService(step, context, response);
						if (component.isBreak()) break steps;
					}
				}
			} finally {
				// Runs even when a component throws.
				builder.finishContext(context, response);
			}
			JResponseObject RO = context.getResponseObject();
			// The builder's response becomes the answer only when no component set one.
			if (RO.getResponseObject() == null) RO.setResponseObject(response);
			return RO;
		} finally {
			// A connection opened here is closed here, on error too. With connection "0" there is
			// none to close.
			if (conn != null) conn.close();
		}
	}
}
