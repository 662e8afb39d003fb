/*
 * Marks framework active objects by extending the foundation IActiveObject interface, with no
 * members added.
 */
package com.jaltatec.eai.framework;

public interface  IActiveObject extends zaltanor.foundation.classes.IActiveObject
{

}
