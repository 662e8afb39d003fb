/*
 * Creates session objects through the static factory, which gives each one a random GUID string as
 * its ID, and stores the ID and session time in StubObject slots.
 */
package com.jaltatec.service.session;

import com.core.xml.StubObject;
import com.jaltatec.util.GUID;

public class EAISession extends StubObject {
  /**
   * Protected so callers go through getSession, which always sets an ID.
   */
  protected EAISession() {
  }
  public static EAISession getSession(){
    EAISession session=new EAISession();
    GUID guid=GUID.randomGUID();
    session.setSessionID(guid.toString());
    return session;
  }
  public String getSessionID(){ //获取Session的ID
    return getString("sessionid", null);
  }
  private void setSessionID(String sessionid){ //设置Session的ID
    setString("sessionid",sessionid);
  }
  public long getSessionTime(){ //获取Session会话时间
    // Returns 0 when no time has been set, because 0L is passed as the fallback.
    return getLong("sessiontime", 0L);
  }
  public void setSessionTime(long time){ //设置Session会话时间
    setLong("sessiontime",time);
  }
}
