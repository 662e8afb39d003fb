/*
 * Local component type that joins the jaltatec base class with this package's two interfaces.
 */
package quaravik.foundation.classes;

public class QuaraVikComponent extends com.jaltatec.object.QuaraVikComponent implements IDComInterface, IDComObjectInformation{
	
}
