/*
 * Pairs a shared object descriptor with one framework's lazily created instance and its own
 * registry element.
 */
package zaltanor.foundation.classes;

import org.jdom.Element;

public class JFwkActiveObjectStub{
  public JActiveObjectStub ActiveObjectStub=null;
  public IActiveObject iActiveObject=null;
  public JActiveObject oActiveObject=null;
  public Element PrivateAttrib=null;
  public boolean Init=false;
}
