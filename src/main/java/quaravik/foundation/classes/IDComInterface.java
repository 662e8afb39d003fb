/*
 * Contract for components: interface lookup by name, name and GUID accessors, and an interface
 * type.
 */
package quaravik.foundation.classes;

public interface IDComInterface{

	public Object QueryInterface(String InterfaceName);

	public String getObjectName();

	public void setObjectName(String objectName);

	public String getObjectGUID();

	public void setObjectGUID(String objectGUID);

	public int getInterfaceType() ;

}
