/*
 * Declares tracing hooks for a running service, each keyed by trace id and tab id with a process
 * type and name. The three trace methods add one level each, from container to component to
 * plugin, and putTraceData and getTraceData are the pair for storing and fetching keyed values
 * under the same trace and tab.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.bz.service.ServiceComponentAdapter;
import com.jaltatec.bz.service.ServiceContainer;
import com.jaltatec.bz.service.ServicePluginAdapter;

public interface RobotTraceService {

    public void traceService(String traceId, String tabId,
                             String processType, String processName, ServiceContainer serviceContainer) ;

    public void traceComponent(String traceId, String tabId,
                               String processType, String processName, ServiceContainer serviceContainer, ServiceComponentAdapter serviceComponent) ;

    public void tracePlugin(String traceId, String tabId,
                            String processType, String processName, ServiceContainer serviceContainer, ServiceComponentAdapter serviceComponent, ServicePluginAdapter servicePlugin) ;

    public void putTraceData(String traceId, String tabId,
                             String key, Object data)  throws Exception;

    public Object getTraceData(String traceId, String tabId,
                               String key)  throws Exception;
}
