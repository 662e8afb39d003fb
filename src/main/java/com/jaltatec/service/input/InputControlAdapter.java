/*
 * Gives InputControl implementers an empty initControl, so subclasses need only supply
 * inputProcess, which stays abstract.
 */
package com.jaltatec.service.input;

import com.core.xml.StubObject;

/**
 * 录入控制插件的抽象类
 */
public abstract class InputControlAdapter implements InputControl {

    @Override
    public void initControl(InputContext inputContext, StubObject inputControlStub) {
    }

    @Override
    public abstract Object inputProcess(Object frameObject, Object focusObject, Object userObject)
            throws Exception;
}
