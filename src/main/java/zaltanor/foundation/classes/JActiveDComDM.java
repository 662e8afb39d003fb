package zaltanor.foundation.classes;

import com.jaltatec.eai.registry.IRegistry;

/**
 * The legacy framework's globals; the boot sets them.
 */
public class JActiveDComDM {

	/**
	 * Static and null until the boot assigns it, so callers that run before boot see null.
	 */
	public static IRegistry XMLRegistry = null;

	public static String BofXmlFile = null;

	public static String International = null;

	public static String CodeBase = null;

	public static String Company = null;

	public static String Product = null;
}
