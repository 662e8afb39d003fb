/*
 * Splits a URL into its protocol, host, port and path inside one static method, but builds nothing
 * from them; the constructor is protected, so callers use the static method without an instance.
 */
package com.jaltatec.eai;

import com.core.xml.StubObject;

import java.net.URL;

public class EAIServerUtil {
    protected EAIServerUtil() {
        super();
    }

    /**
     * 读取URL的各部分，但目前不创建服务器Stub，总是返回null。
     * @return com.core.xml.StubObject
     * @param url java.net.URL
     * @param dbStub com.core.xml.StubObject
     */
    public static StubObject createEAIServerStub(java.net.URL url,
                                                 StubObject dbStub) {
        StubObject eaiStub = null;
        String protocol = url.getProtocol();
        String host = url.getHost();
        // URL.getPort returns -1 when the URL gives no explicit port, so this string becomes "-1"
        // in that case.
        String port = Integer.toString(url.getPort());
        String path = url.getPath();
        return eaiStub;
    }
}
