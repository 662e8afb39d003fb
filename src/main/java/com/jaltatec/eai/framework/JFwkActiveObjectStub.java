/*
 * Entry type of JActiveFramework's stub list, with no members beyond its foundation superclass.
 */
package com.jaltatec.eai.framework;

public class JFwkActiveObjectStub extends zaltanor.foundation.classes.JFwkActiveObjectStub
{

}
