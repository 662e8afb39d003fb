/*
 * Holds per-service input state as a StubObject whose keys map to plugin lists: InputService
 * stores control lists under a post key and reads them back by that key, and getInstance fetches
 * an instance from the default Lookup by service key.
 */
package com.jaltatec.service.input;

import com.core.xml.StubObject;

import java.util.List;

import org.openide.util.Lookup;

/**
 * 录入插件上下文类， 录入插件用于集中处理一个独立的录入控制过程（如：录入控制，录入校验）
 * 
 */
public class InputContext extends StubObject {

	/**
	 * 从getDefault中取出，不过，需要指明 当前的录入服务名称
	 * 
	 * @param inputServiceKey
	 *            录入服务名称
	 * @return InputContext
	 */
	protected static InputContext getInstance(String inputServiceKey) {
		InputContext inputContext = null;
		inputContext = (InputContext) Lookup.getDefault().lookup(
				InputContext.class, inputServiceKey);
		return inputContext;
	}

	protected void setInputPluginList(String postKey, List inputControlList) {
		setObject(postKey, inputControlList);
	}

	public List getInputPluginList(String postKey) {
		return (List) getObject(postKey, null);
	}

}
