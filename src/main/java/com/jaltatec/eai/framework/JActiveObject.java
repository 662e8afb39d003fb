/*
 * Base class for framework active objects, joining foundation JActiveObject with this package's
 * IActiveObject.
 */
package com.jaltatec.eai.framework;

public class JActiveObject extends zaltanor.foundation.classes.JActiveObject
        implements IActiveObject
{

}
