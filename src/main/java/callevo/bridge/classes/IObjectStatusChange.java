/*
 * Callback that receives an object when a status changes and returns an object.
 */
package callevo.bridge.classes;

public interface IObjectStatusChange {
	public Object ObjectStatusChange(Object InObject);
}
