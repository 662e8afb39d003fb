package com.jaltatec.service.script;

import com.core.xml.StubObject;

/**
 * 事件触发
 */
public class EventStubObject extends StubObject {
}
