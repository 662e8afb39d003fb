/*
 * Local alias of the jaltatec object type that adds no members.
 */
package quaravik.foundation.classes;

public class QuaraVikObject   extends com.jaltatec.object.QuaraVikObject implements com.jaltatec.object.IDComInterface{

}
