/*
 * Marker interface for object information types; it declares no members.
 */
package quaravik.foundation.classes;

public interface IDComObjectInformation {
}
