/*
 * Marker interface that declares no members.
 */
package quaravik.foundation.classes;

public interface IDComObjectPermanence {
	
}
