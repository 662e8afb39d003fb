/*
 * Registry contract over JDOM Elements: keys are opened either from one of the five root constants
 * (0 to 4) or from an open Element plus a subkey path, then checked for subkeys and closed.
 */
package com.jaltatec.eai.registry;

import com.core.xml.IDOMXMLBaseObject;

import org.jdom.Element;

public interface IRegistry extends IDOMXMLBaseObject
{
	 //修饰关键字
  public static final int HKEY_CLASSES_ROOT = 0;
  public static final int HEKY_CURRENT_USER = 1;
  public static final int HKEY_LOCAL_MACHINE = 2;
  public static final int HKEY_USERS = 3;
  public static final int HKEY_CURRENT_CONFIG = 4;
  
  Element RegOpenKey(int hkey, String LpSubKey);
  Element RegOpenKey(Element HKey, String LpSubKey);
  int RegCloseKey(Element Key);
  Element IsExistKey(Element Key, String LpSubKey);
  
  boolean InitRegistry(); 
}
