/*
 * Loads the TransformPlugins plugin set once at construction and offers each request or response
 * to the plugins in list order. The first plugin whose transform returns non-null decides the
 * result, and later plugins are not consulted. Entries without a pluginObject are skipped. With no
 * plugins, or when every plugin returns null, both methods return null. An exception from a plugin
 * ends the loop and reaches the caller.
 */
package com.jaltatec.eai.service;

import com.core.xml.StubObject;
import com.jaltatec.eai.data.JRequestObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.data.Transform;
import com.jaltatec.eai.data.TransformManager;
import com.jaltatec.plugin.PluginManager;

import java.util.List;

public class EAITransformManager extends TransformManager {

	public static final String TRANSFORMPLUGINS="TransformPlugins";

    protected List pluginList=null;
    public EAITransformManager() {
    	super();
    	// Called from the constructor, so a subclass override of initTransform runs before that
    	// subclass's own field initialisers.
    	initTransform();
	}
    
	/**
	 * 加载转换插件
	 */
	protected void initTransform()
	{

		this.pluginList=PluginManager.loadPlugins(EAITransformManager.TRANSFORMPLUGINS,true);

	}

	/**
	 * 对请求进行转换
	 * @param objectName
	 * @param methodName
	 * @param paramObject
	 * @param dataObject
	 * @param customObject
	 * @param addObject
	 * @return
	 */
	public JRequestObject transformRequestObject(String objectName, String methodName,
			Object paramObject, Object dataObject, Object customObject,
			Object addObject) throws Exception {
		if (this.pluginList == null || this.pluginList.size() == 0) {
			return null;
		}
		Transform transform = null;
		StubObject stubObject = null;
		JRequestObject RO = null;

		for (int i = 0; i < this.pluginList.size(); i++) {
			stubObject = (StubObject) this.pluginList.get(i);
			// Each list entry is a plugin stub whose Transform instance sits under the key
			// pluginObject.
			transform = (Transform) stubObject.getObject("pluginObject", null);
			if(transform == null){
				continue;
			}
			RO = transform.transformRequestObject(objectName,methodName,paramObject,dataObject,customObject,addObject);
			// Stopping here gives earlier plugins priority over later ones.
			if(RO != null) break;
		}
		return RO;
	}

	/**
	 * 转换返回
	 * @param objectName
	 * @param methodName
	 * @param requestObject
	 * @param responseObject
	 * @return
	 */
	public Object transformResponseObject(String objectName,
			String methodName, JRequestObject requestObject, JResponseObject responseObject) throws Exception {
		if (this.pluginList == null || this.pluginList.size() == 0) {
			return null;
		}
		Transform transform = null;
		StubObject stubObject = null;
		Object RO1 = null;

		for (int i = 0; i < this.pluginList.size(); i++) {
			stubObject = (StubObject) this.pluginList.get(i);
			transform = (Transform) stubObject.getObject("pluginObject", null);
			if(transform == null){
				continue;
			}
			RO1 = transform.transformResponseObject(objectName,methodName,requestObject,responseObject);
			if(RO1 != null) break;
		}
		return RO1;
	}

}
