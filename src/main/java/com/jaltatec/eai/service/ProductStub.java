/*
 * Adds no fields or behaviour to StubObject; only its type distinguishes it.
 */
package com.jaltatec.eai.service;

import com.core.xml.StubObject;

/**
 * 产品服务节点对象
 */

public class ProductStub extends StubObject {
    public ProductStub() {
    }
}
