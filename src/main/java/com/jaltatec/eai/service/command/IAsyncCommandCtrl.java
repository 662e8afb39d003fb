package com.jaltatec.eai.service.command;

import com.jaltatec.builder.base.util.ESPServerContext;

/**
 * Handler for one asynchronous command; the returned value goes straight back as the result.
 */
public interface IAsyncCommandCtrl {
    /**
     * 执行命令
     * @param espContext espContext
     * @param command CommandStub
     * @return 直接返回结果
     */
    public Object executeCommand(ESPServerContext espContext,CommandStub command);
}
