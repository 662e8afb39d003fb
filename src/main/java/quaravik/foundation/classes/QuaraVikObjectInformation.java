/*
 * QuaraVikObject marked with IDComObjectInformation; it adds no members.
 */
package quaravik.foundation.classes;

public class QuaraVikObjectInformation extends QuaraVikObject implements IDComObjectInformation {

}
