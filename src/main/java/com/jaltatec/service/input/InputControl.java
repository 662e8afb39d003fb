package com.jaltatec.service.input;

import com.core.xml.StubObject;

/**
 * 单个录入控制插件的接口
 * 录入服务引用该接口控制录入过程
 */
public interface InputControl {

    /**
     * 初始化该录入控制插件
     */
    public void initControl(InputContext inputContext, StubObject inputControlStub);


    /**
     * 录入（核心方法）
     */
    public Object inputProcess(Object frameObject, Object focusObject, Object userObject)
            throws Exception;
}
