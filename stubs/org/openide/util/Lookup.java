package org.openide.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for NetBeans' org.openide.util.Lookup, whose served build has no keyed lookup.
 * lookup(Class) creates the first class named in META-INF/services/&lt;class&gt;; lookup(Class,
 * key) the first named in META-INF/namedservices/&lt;key&gt;/&lt;class&gt;. Each instance is made
 * once, with the class loader of the thread that asks first. It comes before the served
 * org-openide-util-lookup jar on the class path, which the served RequestProcessor still needs
 * for its other classes.
 */
public class Lookup {

	private static final Lookup DEFAULT = new Lookup();

	private final Map instances = new Hashtable();

	public static Lookup getDefault() {
		return DEFAULT;
	}

	public <T> T lookup(Class<T> clazz) {
		return clazz.cast(find(clazz, "META-INF/services/" + clazz.getName()));
	}

	/**
	 * The registered instance of clazz as a result, as the served RequestProcessor and ErrorManager
	 * ask for it; it never changes, so listeners are not kept.
	 */
	public <T> Result<T> lookupResult(Class<T> clazz) {
		T instance = lookup(clazz);
		return new Result<T>(instance == null ? java.util.Collections.<T>emptyList() : java.util.Collections.singletonList(instance));
	}

	public static class Result<T> {
		private final java.util.Collection<T> instances;

		Result(java.util.Collection<T> instances) {
			this.instances = instances;
		}

		public java.util.Collection<? extends T> allInstances() {
			return instances;
		}

		public void addLookupListener(LookupListener listener) {
		}
	}

	public Object lookup(Class clazz, String key) {
		return find(clazz, "META-INF/namedservices/" + key + "/" + clazz.getName());
	}

	private synchronized Object find(Class clazz, String resource) {
		Object instance = instances.get(resource);
		if (instance != null) return instance;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = clazz.getClassLoader();
		try {
			Enumeration<URL> urls = loader.getResources(resource);
			while (instance == null && urls.hasMoreElements()) {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
					for (String line; instance == null && (line = in.readLine()) != null;) {
						line = line.trim();
						// All lines starting with # are skipped here, and the first class listed
						// wins; NetBeans reads #position= to order entries and #- to drop one.
						if (line.length() == 0 || line.startsWith("#")) continue;
						instance = Class.forName(line, true, loader).getDeclaredConstructor().newInstance();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (instance != null) instances.put(resource, instance);
		return instance;
	}
}
