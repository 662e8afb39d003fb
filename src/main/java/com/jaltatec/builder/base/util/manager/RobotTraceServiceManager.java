/*
 * Resolves configured services and server settings from PackageStub content vectors. getInstance
 * scans the RobotTraceService entries for a stub whose ID equals serviceID, loads its "implement"
 * class through the boot class loader and returns a new instance. getInfluxDBServerInf reads only
 * the first "influxDBServerInf" entry. Both methods return null when nothing is found.
 */
package com.jaltatec.builder.base.util.manager;

import com.core.servlet.InitBootObject;
import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.builder.base.util.RobotTraceService;

import java.util.List;

/**
 * 机器人轨迹服务管理类
 */
public class RobotTraceServiceManager {
    public static final RobotTraceService getInstance(String serviceID) {
        List ssmList = (List) PackageStub.getContentVector(RobotTraceService.class.getName());
        StubObject stub = null;
        // A null list skips the loop. When entries exist, serviceID must be non-null, or the
        // equals call fails.
        for (int i = 0; ((ssmList != null) && (i < ssmList.size())); i++) {
            stub = (StubObject) ssmList.get(i);
            if (serviceID.equals(stub.getID())) {
                String clazz = stub.getString("implement", null);
                // A load or instantiation failure is only printed, and the scan goes on, so a
                // later stub with the same ID can still supply the service.
                try {
                    Class cla = InitBootObject.loader.loadClass(clazz);
                    return (RobotTraceService) cla.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static final String[] getInfluxDBServerInf() {
        List ssmList = (List) PackageStub.getContentVector("influxDBServerInf");
        if ((ssmList != null) && (0 < ssmList.size())) {
            // Any entries after the first are ignored, and missing keys default to "", giving the
            // result {serverUrl, db}.
            StubObject stub = (StubObject) ssmList.get(0);
            String serverUrl = stub.getString("serverUrl", "");
            String db = stub.getString("db", "");
            String[] arrayStr = new String[2];
            arrayStr[0] = serverUrl;
            arrayStr[1] = db;
            return arrayStr;
        }
        return null;
    }
}
