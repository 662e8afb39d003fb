package com.jaltatec.service.meta.mdl;

import com.jaltatec.service.meta.base.MetaObject;
import com.jaltatec.service.meta.db.DictMetadata;
import com.jaltatec.service.meta.db.FactMetadata;

import java.util.List;

/**
 * An analysis model (STAT_ZBFL): its combinations, the dictionary of its attributes and the fact
 * of its values.
 */
public class AnalyzeModel extends MetaObject {

	private static final long serialVersionUID = 1L;

	protected List combineModelList = null;

	protected DictMetadata attribDict = null;

	protected FactMetadata valueFact = null;

	/**
	 * Instances come from getInstance. The fields stay null until Modelutil attaches them.
	 */
	protected AnalyzeModel() {
	}

	public static AnalyzeModel getInstance() {
		return new AnalyzeModel();
	}

	/**
	 * Null until attached. Each combine model in the list points back to this model.
	 */
	public List getCombineModelList() {
		return combineModelList;
	}

	public DictMetadata getAttribDict() {
		return attribDict;
	}

	public FactMetadata getValueFact() {
		return valueFact;
	}
}
