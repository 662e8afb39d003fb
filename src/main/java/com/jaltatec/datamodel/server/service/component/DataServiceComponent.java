/*
 * Links the prepare, run and finish phases of a data service to plugin calls. Each
 * get...PluginServiceName hook ignores its arguments and returns a constant name. That name
 * matches a public method here, and the same name is used by GenDataServicePlugin. Each public
 * method packs the DMContext and EFDataModel into an argument array and passes it to
 * executePluginService under its own name.
 */
package com.jaltatec.datamodel.server.service.component;

import com.jaltatec.builder.base.util.ESPServerContext;
import com.jaltatec.bz.service.ServiceComponentAdapter;
import com.jaltatec.datamodel.EFDataModel;
import com.jaltatec.datamodel.server.DMContext;

public class DataServiceComponent extends ServiceComponentAdapter {

	protected String getFinishPluginServiceName(ESPServerContext espContext,
			Object responseObject) {
		return "dataServieFinishFunction";
	}

	public Object dataServieFinishFunction(DMContext dmContext,
			EFDataModel dataModel) throws Exception {
		Object[] OArray = { dmContext, dataModel };
		return executePluginService("dataServieFinishFunction", OArray);
	}

	protected String getPreparePluginServiceName(ESPServerContext espContext,
			Object responseObject) {
		return "dataServiePrepareFunction";
	}

	public Object dataServiePrepareFunction(DMContext dmContext,
			EFDataModel dataModel) throws Exception {
		Object[] OArray = { dmContext, dataModel };
		return executePluginService("dataServiePrepareFunction", OArray);
	}

	protected String getRunPluginServiceName(ESPServerContext espContext,
			Object responseObject) {
		return "dataServieRunFunction";
	}

	public Object dataServieRunFunction(DMContext dmContext, EFDataModel dataModel)
			throws Exception {
		Object[] OArray = { dmContext, dataModel };
		return executePluginService("dataServieRunFunction", OArray);
	}

}
