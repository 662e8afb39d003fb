/*
 * Moves login state between HTTP sessions, a JVM-local map, a memcached server and JParamObject
 * parameter objects. Storing a login stub writes it to the HttpSession, the local map and, when a
 * memcached client exists, to memcached under the session id, which also raises this JVM's session
 * counter; removal undoes both and lowers the counter. Lookups try the local map first and fall
 * back to memcached. Per-JVM invoke and session counters live in JVMStub and are mirrored to
 * memcached under keys built from the JVM GUID plus a counter name, and getJVMInfo reads them back
 * into a report with a totals row. Each memcached operation quietly does nothing, or returns null,
 * false or -1, when no manager or client is available.
 */
package com.jaltatec.eai.service.util;

import com.core.servlet.JVMStub;
import com.core.servlet.LoginStub;
import com.danga.MemCached.MemCachedClient;
import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.MemCachedManager;
import com.jaltatec.eai.service.MemCachedUtil;
import com.jaltatec.pub.util.StringFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionUtil {

    /**
     * Protected constructor: callers use the static methods, and subclasses can still extend the
     * class.
     */
    protected SessionUtil() {
    }

    /**
     * Stores the stub under "loginStub" and copies its UserName into a separate attribute. It then
     * registers the stub locally and in memcached under this session id, so
     * getMemLoginStub(sessionID) can find it without the HttpSession.
     */
    public static void putLoginStub(LoginStub loginStub, HttpSession httpSession) {
        httpSession.setAttribute("loginStub", loginStub);
        httpSession.setAttribute("UserName", loginStub.getObject("UserName", null));
        putMemLoginStub(loginStub, httpSession.getId());
    }

    /**
     * Reads the session id the client sent and does not create a session; a missing or empty id
     * returns null without any lookup.
     */
    public static LoginStub getMemLoginStub(HttpServletRequest request) {
        String sessionID = request.getRequestedSessionId();
        if ((sessionID == null) || (sessionID.length() == 0)) {
            return null;
        }
        return getMemLoginStub(sessionID);
    }

    /**
     * A local hit is returned at once, and memcached is consulted only on a miss. No manager, no
     * client or an absent key all yield null, and the cast assumes memcached holds a LoginStub
     * under each session id.
     */
    public static LoginStub getMemLoginStub(String sessionID) {

        LoginStub loginStub = null;
        if (loginStubMap != null) {
            loginStub = loginStubMap.get(sessionID);
            if (loginStub != null) {
                return loginStub;
            }
        }
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return null;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return null;
        }
        return (LoginStub)memCached.get(sessionID);
    }

    /**
     * storeCounter seeds the counter with initValue. false means no manager or client; otherwise
     * the client's own result is returned.
     */
    public static boolean initCounter(String counterName, long initValue) {
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return false;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return false;
        }
        return (memCached.storeCounter(counterName, initValue));
    }

    /**
     * -1 covers both an unavailable memcached and a counter that was never created, so initCounter
     * must run first. The keyExists check keeps incr off a missing key.
     */
    public static long incrCounter(String counterName) {
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return -1;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return -1;
        }
        if (!memCached.keyExists(counterName)) {
            return -1;
        }
        return memCached.incr(counterName);
    }

    /**
     * Same -1 convention as incrCounter, and the counter must likewise exist before it can be
     * decremented.
     */
    public static long decrCounter(String counterName) {
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return -1;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return -1;
        }
        if (!memCached.keyExists(counterName)) {
            return -1;
        }

        return memCached.decr(counterName);
    }

    /**
     * Returns the second piece of session after splitting on "=", e.g. "JSESSIONID=abc" gives
     * "abc". The input must contain "=" or there is no second piece to return.
     */
    private static String getSessionID(String session) {
        String[] sArray = StringFunction.splitStringByToken(session, "=");
        return sArray[1];
    }

    // 本地缓存的登录信息，同时也写入memcache
    protected static Map<String, LoginStub> loginStubMap = Collections.synchronizedMap(new HashMap<String, LoginStub>());

    /**
     * The local map is written before any check, so the stub is cached locally even when memcached
     * is absent or sessionID is null or empty; in those cases the memcached write is skipped.
     * memcached add stores only when the key is absent, yet the session counter is raised whether
     * or not add stored anything.
     */
    protected static void putMemLoginStub(LoginStub loginStub, String sessionID) {
        loginStubMap.put(sessionID, loginStub);
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return;
        }
        if ((sessionID == null) || (sessionID.length() == 0)) {
            return;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return;
        }
        memCached.add(sessionID, loginStub);
        incrMemCachedSession(memCached);
    }

    /**
     * Adds one invocation to this JVM's stub, which holds the running count, then copies that
     * total to memcached. For example, a GUID g1 whose count reaches 5 stores 5 under
     * "g1_ESPInvokeCount". Does nothing without a memcached client or a JVMStub in the EAI
     * environment.
     */
    public static void incrMemCachedInvoke() {
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return;
        }
        JVMStub jvmStub = (JVMStub)EAI.getEnv("JVMStub", null);
        if (jvmStub == null) {
            return;
        }
        String jvmGUID = jvmStub.getGUID();
        jvmStub.incr(invokeCounterID, 1);
        memCached.storeCounter(jvmGUID + "_" + invokeCounterID, jvmStub.getCounter(invokeCounterID));
    }

    /**
     * Suffixes joined to the JVM GUID to form memcached keys; getJVMInfo rebuilds the same keys,
     * so both sides must use the same names.
     */
    protected static String invokeCounterID = "ESPInvokeCount";
    protected static String counterID = "ESPSessionCount";

    /**
     * Publishes both the current count and the stub's maximum, the latter under a "_MAX" suffix.
     * It takes the client from the caller, which has already checked that the client is non-null.
     */
    protected static void incrMemCachedSession(MemCachedClient memCached) {
        JVMStub jvmStub = (JVMStub)EAI.getEnv("JVMStub", null);
        if (jvmStub == null) {
            return;
        }
        String jvmGUID = jvmStub.getGUID();
        jvmStub.incr(counterID, 1);
        memCached.storeCounter(jvmGUID + "_" + counterID, jvmStub.getCounter(counterID));
        memCached.storeCounter(jvmGUID + "_" + counterID + "_MAX", jvmStub.getCounterMax(counterID));
    }

    /**
     * Reverses putMemLoginStub: drops the local entry first, then deletes the memcached key and
     * lowers the session counter. The decrement happens whenever a client exists, even if
     * memcached never held that session.
     */
    public static void removeMemLoginStub(String sessionID) {
        if (loginStubMap != null) {
            loginStubMap.remove(sessionID);
        }
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return;
        }
        memCached.delete(sessionID);
        decrMemCachedSession(memCached);
    }

    /**
     * Updates only the current count, so the "_MAX" key keeps the peak that incrMemCachedSession
     * last stored.
     */
    protected static void decrMemCachedSession(MemCachedClient memCached) {
        JVMStub jvmStub = (JVMStub)EAI.getEnv("JVMStub", null);
        if (jvmStub == null) {
            return;
        }
        String jvmGUID = jvmStub.getGUID();
        jvmStub.decr(counterID, 1);
        memCached.storeCounter(jvmGUID + "_" + counterID, jvmStub.getCounter(counterID));
    }

    /**
     * Sets UserName from the param's environment, then copies the whole env root into the stub's
     * table.
     */
    public static LoginStub createLoginStub(JParamObject param) {
        LoginStub loginStub = new LoginStub();

        loginStub.setString("UserName", param.GetValueByEnvName("UserName", null));

        loginStub.getStubTable().putAll(param.getEnvRoot());
        return loginStub;
    }

    /**
     * Each request parameter becomes a string entry, taking the first value of any multi-valued
     * parameter through getParameter. A request with no parameter map yields null.
     */
    public static LoginStub createWebLoginStub(HttpServletRequest request) {
        Map pMap = request.getParameterMap();
        if (pMap == null) {
            return null;
        }
        LoginStub loginStub = new LoginStub();
        loginStub.setString("UserName", request.getParameter("UserName"));

        Object[] keys = pMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            loginStub.setString((String)keys[i],
                                request.getParameter((String)keys[i]));
        }
        //如果存在dataSource,则分开设置
        String dataSource = request.getParameter("dataSource");
        // "main:01" splits at the first colon into DataBaseName "main" and DBNO "01". A value with
        // no colon makes indexOf return -1, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        if (dataSource != null) {
            String DataBaseName = dataSource.substring(0, dataSource.indexOf(":"));
            loginStub.setString("DataBaseName", DataBaseName);
            String DBNO = dataSource.substring(dataSource.indexOf(":") + 1, dataSource.length());
            loginStub.setString("DBNO", DBNO);
        }
        return loginStub;
    }

    /**
     * Copies the param's env root into an existing stub, overwriting entries that have the same
     * keys.
     */
    public static void param2LoginStub(JParamObject param, LoginStub loginStub) {
        loginStub.getStubTable().putAll(param.getEnvRoot());

    }

    public static void loginStub2Param(LoginStub loginStub, JParamObject param) {

    }

    /**
     * Copies the stub table into the param's env root, the reverse of param2LoginStub. A null
     * table leaves the param unchanged.
     */
    public static void webLoginStub2Param(LoginStub loginStub, JParamObject param) {
        if (loginStub.getStubTable() == null) {
            return;
        }
        param.getEnvRoot().putAll(loginStub.getStubTable());

    }

    /**
     * Creates a fresh JParamObject and passes it to the two-argument overload.
     */
    public static JParamObject loginStub2Param(LoginStub loginStub) {
        JParamObject param = JParamObject.Create();
        loginStub2Param(loginStub, param);
        return param;

    }

    /**
     * Creates a fresh JParamObject, fills it through webLoginStub2Param and returns it.
     */
    public static JParamObject webLoginStub2Param(LoginStub loginStub) {
        JParamObject param = JParamObject.Create();
        webLoginStub2Param(loginStub, param);
        return param;
    }

    /**
     * getSession(false) avoids creating a session, and a null param or no session leaves
     * everything unset. The stub attribute may itself be null.
     */
    public static void loginStub2Param(HttpServletRequest request, JParamObject param) {
        if (param == null) {
            return;
        }

        HttpSession httpSession = request.getSession(false);
        if (httpSession == null) {
            return;
        }
        LoginStub loginStub = (LoginStub)httpSession.getAttribute("loginStub");
        param.setLoginStub(loginStub);
        param.setValue("_sessionID_", httpSession.getId());
        // getLocalAddr is the server's own address, not the client's.
        param.setValue("_sessionIP_", request.getLocalAddr());

        loginStub2Param(loginStub, param);
    }


    /**
     * A stub already attached to the param wins. Otherwise it is read from the request's existing
     * HttpSession, giving null when there is no request or session.
     */
    public static LoginStub getLoginStub(JParamObject param) {
        if (param.getLoginStub() != null) {
            return (LoginStub)param.getLoginStub();
        }
        HttpServletRequest request = (HttpServletRequest)param.getHttpServletRequest();
        return (getLoginStub(request));
    }

    public static LoginStub getLoginStub(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        HttpSession httpSession = request.getSession(false);
        if (httpSession != null) {
            return (LoginStub)httpSession.getAttribute("loginStub");
        }
        return null;
    }

    /**
     * Returns null only when memcached is unavailable; otherwise the list holds every JVMStub
     * found, followed by a totals row.
     */
    public static List getJVMInfo(String servers) {
        MemCachedManager memCachedManager = MemCachedManager.getDefault();
        if (memCachedManager == null) {
            return null;
        }
        MemCachedClient memCached = memCachedManager.getMemCached();
        if (memCached == null) {
            return null;
        }
        // servers is a comma-separated host filter: "a,b" keeps hosts a and b, while null or blank
        // keeps all. Names are not trimmed, so "a, b" compares against " b".
        String[] serverNames = null;
        if ((servers != null) && (servers.trim().length() > 0)) {
            serverNames = servers.split(",");
        }

        long sessionCount = 0;
        long invokeCount = 0;
        List jvmStubs = MemCachedUtil.getJVMStubs(memCached, "ASYNC_JVMSTUB");
        if (jvmStubs == null) {
            jvmStubs = new ArrayList();
        }
        for (int i = 0; jvmStubs != null && i < jvmStubs.size(); i++) {
            JVMStub jvmStub = (JVMStub)jvmStubs.get(i);
            // Stubs that fail the filter stay in the returned list but receive no counter fields
            // and add nothing to the totals.
            if ((serverNames == null) || (Arrays.asList(serverNames).contains(jvmStub.getHOST()))) {

                long jvmInvokeCount = memCached.getCounter(jvmStub.getGUID() + "_" + invokeCounterID);
                // getCounter reports a missing key as -1, so it is read as zero to keep the sums
                // from shrinking.
                if (jvmInvokeCount == -1) {
                    jvmInvokeCount = 0;
                }
                long jvmSessionCount = memCached.getCounter(jvmStub.getGUID() + "_" + counterID);
                if (jvmSessionCount == -1) {
                    jvmSessionCount = 0;
                }
                long jvmSessionCountMax = memCached.getCounter(jvmStub.getGUID() + "_" + counterID + "_MAX");
                if (jvmSessionCountMax == -1) {
                    jvmSessionCountMax = 0;
                }
                jvmStub.setString("JVMInvokeCount", String.valueOf(jvmInvokeCount));
                jvmStub.setString("JVMSessionCount", String.valueOf(jvmSessionCount));
                jvmStub.setString("JVMSessionCountMAX", String.valueOf(jvmSessionCountMax));
                sessionCount += jvmSessionCount;
                invokeCount += jvmInvokeCount;

            }
        }
        // The totals row is labelled by its HOST, has an empty GUID and carries no MAX value,
        // since maxima are not summed.
        JVMStub jvmStub = new JVMStub();
        jvmStub.setHOST("合计:");
        jvmStub.setGUID("");
        jvmStub.setString("JVMInvokeCount", String.valueOf(invokeCount));
        jvmStub.setString("JVMSessionCount", String.valueOf(sessionCount));
        jvmStubs.add(jvmStub);
        return jvmStubs;
    }
}
