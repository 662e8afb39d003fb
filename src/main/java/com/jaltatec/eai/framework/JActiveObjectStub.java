/*
 * Stub type that JActiveFramework uses for looked-up object descriptions; it adds no members.
 */
package com.jaltatec.eai.framework;

public class JActiveObjectStub extends zaltanor.foundation.classes.JActiveObjectStub
{

}
