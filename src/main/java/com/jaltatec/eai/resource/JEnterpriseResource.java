/*
 * Keeps one process-wide cache of XML resource readers keyed by name and language, and looks up
 * strings in them with a caller-supplied default. A key is stored only on its first load, so a
 * later load with the same name and language is ignored. Lookups without an explicit language use
 * EAI.getLanguage().
 */
package com.jaltatec.eai.resource;

import com.core.xml.JXMLResourceReadObject;
import com.jaltatec.eai.EAI;

import java.net.URL;
import java.util.Hashtable;

public class JEnterpriseResource
{
  /**
   * Static and shared by every caller; entries are never removed.
   */
  private static Hashtable ResourceHashtable=new Hashtable();
  public JEnterpriseResource()
  {

  }
  public static void LoadResource(String KeyName,URL url,String Language)
  {
    if(Language==null)
      Language="";
    // A null language counts as empty, so KeyName "Msg" gives key "Msg_", and with "en" gives
    // "Msg_en".
    String Key=KeyName+"_"+Language;
    // Checked before the reader is built, so a cached key never re-reads the URL.
    if(ResourceHashtable.get(Key)!=null)
      return;
    String uri=url.toString();
    JXMLResourceReadObject XMLObject=new JXMLResourceReadObject(uri);
    LoadResource(KeyName,XMLObject,Language);
  }
  public static void LoadResource(String KeyName,JXMLResourceReadObject XMLObject,String Language)
  {
    if(Language==null)
      Language="";
    String Key=KeyName+"_"+Language;
    if(ResourceHashtable.get(Key)!=null)
      return;
    else
      ResourceHashtable.put(Key,XMLObject);
  }
  public static String GetString(String KeyName,String SecName,String Default,String Language)
  {
    if(Language==null)
      Language="";
    String ResString=Default;
    // An unloaded key, or an unloaded language for a known name, returns Default unchanged.
    JXMLResourceReadObject XMLResObject=(JXMLResourceReadObject)ResourceHashtable.get(KeyName+"_"+Language);
    if(XMLResObject!=null)
      ResString=XMLResObject.GetString(SecName,Default);
    return ResString;
  }
  public static String GetString(String KeyName,String SecName,String Default)
  {
    String ResString=Default;
    JXMLResourceReadObject XMLResObject=(JXMLResourceReadObject)ResourceHashtable.get(KeyName+"_"+EAI.getLanguage());
    if(XMLResObject!=null)
      ResString=XMLResObject.GetString(SecName,Default);
    return ResString;
  }

}
