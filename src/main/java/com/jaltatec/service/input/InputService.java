/*
 * Runs an input process as an ordered chain of InputControl plugins chosen by a style. Services
 * are cached per key in a static map by getDefault and removed by destroyService. A caller obtains
 * a context with getContext, calls initInputService to load the service's plugin list into that
 * context, then calls inputProcess with a style key. Each such call builds fresh control objects
 * from the style's entries, looks each up by ID in the loaded plugin list, initializes it, and
 * runs them in list order.
 */
package com.jaltatec.service.input;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.plugin.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * 录入服务，该服务是集中控制一个录入过程的服务。（如：样式，操作控制，校验等）
 * 
 */
public abstract class InputService {
	/**
	 * Cache of service instances keyed by service key; it is read and written only inside the
	 * synchronized static methods.
	 */
	private static Map inputServiceMap = new HashMap();

	// 获得录入服务的实例 参数：录入服务Key
	public static final synchronized InputService getDefault(
			String inputServiceKey) {
		InputService inputService = null;
		inputService = (InputService) inputServiceMap.get(inputServiceKey);
		if (inputService == null) {
			inputService = (InputService) Lookup.getDefault().lookup(
					InputService.class, inputServiceKey);
			// initObject runs before inputServiceKey is assigned, so during it getInputServiceKey
			// still returns null.
			inputService.initObject();
			inputService.inputServiceKey = inputServiceKey;
			inputServiceMap.put(inputServiceKey, inputService);
		}
		return inputService;
	}

	// 移除并销毁指定的录入服务实例
	public static final synchronized InputService destroyService(
			String inputServiceKey) {
		InputService inputService = (InputService) inputServiceMap.remove(inputServiceKey);
		if (inputService != null) {
			inputService.destroyInputService();
		}
		return inputService;
	}

	protected void destroyInputService() {

	}

	protected String inputServiceKey = null;

	protected static final String _InputControlList_ = "InputControlList";
	protected static final String _InputStyle_ = "InputStyleControlList";

	/**
	 * 获得录入服务Key
	 */
	public String getInputServiceKey() {
		return inputServiceKey;
	}

	/**
	 * 录入服务初始化。
	 */
	protected abstract void initObject();

	/**
	 * @param inputContext
	 *            录入服务上下文
	 * @param param
	 *            用户自定义参数（通常是 inputContext所携带的值）,
	 */
	protected abstract void initContext(InputContext inputContext, Object param);

	/**
	 * 获得一个新的录入上下文
	 * 
	 * @param param
	 *            会调用initContext（InputContext inputContext, Object param）
	 *            方法，用于初始化上下文,和控制录入的执行（主要用于录入服务）
	 */
	public final InputContext getContext(Object param) {
		InputContext inputContext = InputContext.getInstance(inputServiceKey);
		initContext(inputContext, param);
		return inputContext;
	}

	/**
	 * 录入服务核心方法 录入处理
	 * 
	 * @param inputContext
	 *            录入上下文，控制插件使用该上下文与外界通讯
	 * @param styleKey
	 *            样式Key
	 * @param frameObject
	 * @param focusObject
	 *            焦点对象
	 * @param userObject 传过来的userBO
	 * @throws Exception
	 */
	public void inputProcess(InputContext inputContext, String styleKey,
			Object frameObject, Object focusObject, Object userObject)
			throws Exception {
		// A null list means the style has no entries, so nothing runs. Controls run in list order;
		// their return values are ignored and an exception from one stops the rest.
		List inputControlList = initInputControlStyle(inputContext, styleKey); // 加载样式中的录入List
		if (inputControlList == null)
			return;
		InputControl inputControl = null;
		for (int i = 0; i < inputControlList.size(); i++) {
			inputControl = (InputControl) inputControlList.get(i);
			inputControl.inputProcess(frameObject, focusObject, userObject);
		}
	}

	/**
	 * 初始化录入控制服务（外面调用此方法）
	 * 
	 * @param inputContext
	 */
	public final void initInputService(InputContext inputContext) {
		// Must precede inputProcess, because getInputControl resolves each style entry against the
		// list this stores in the context under InputControlList.
		getInputPluginList(inputContext, _InputControlList_);
	}

	/**
	 * 构造样式
	 * 
	 * @param inputContext
	 *            输入参数
	 * @param styleKey2
	 *            样式Key
	 */
	protected final List initInputControlStyle(
			InputContext inputContext, String styleKey2) {
		// Example: style key s1 reads the package content s1_InputStyleControlList and stores the
		// built list in the context under that same key.
		List inputControlList = PackageStub.getContentVector(styleKey2 + "_"
				+ _InputStyle_);
		if (inputControlList == null || inputControlList.size() == 0) {
			return null;
		}
		List inputList = new ArrayList();
		StubObject stubObject = null;
		for (int i = 0; i < inputControlList.size(); i++) {
			stubObject = (StubObject) inputControlList.get(i);
			// Each entry's ID selects a plugin from the loaded list, and a new control object is
			// created on every call.
			InputControl inputControl = getInputControl(
					inputContext, (String) stubObject.getID());
			inputControl.initControl(inputContext, stubObject);
			inputList.add(inputControl);
		}
		inputContext.setInputPluginList(styleKey2 + "_" + _InputStyle_,
				inputList);
		return inputList;
	}

	/**
	 * 加载录入服务的插件列表，并以 postKey 存入录入上下文
	 * 
	 * @param inputContext
	 *            录入服务上下文
	 * @param postKey
	 *            Key
	 * @return List
	 */
	protected final List getInputPluginList(InputContext inputContext,
			String postKey) {
		List inputControlList = null;
		// Example: service key order loads plugins under order_InputControlList but stores them in
		// the context under just InputControlList.
		String key = getInputServiceKey() + "_" + postKey;
		inputControlList = PluginManager.loadPlugins(key, false);
		inputContext.setInputPluginList(postKey, inputControlList);
		return inputControlList;
	}

	/**
	 * 从录入插件列表中 得到 录入控制。
	 * 
	 * @param inputContext
	 * @param inputControlKey
	 *            录入控制KEY
	 * @return InputControl
	 */
	protected final InputControl getInputControl(
			InputContext inputContext, String inputControlKey) {
		InputControl inputControl = null;
		StubObject stub = PluginManager.getPluginStubObject(inputContext
				.getInputPluginList(_InputControlList_), inputControlKey);

		inputControl = (InputControl) PluginManager.createPluginObject(stub);

		return inputControl;
	}

}
