/*
 * Pairs an AnalyzeModel with a DictCombine behind read-only getters; getInstance is the public way
 * to create one, since the constructor is protected.
 */
package com.jaltatec.service.meta.mdl;

import com.jaltatec.service.meta.base.MetaObject;

public class AnalyzeCombineModel extends MetaObject {
	protected AnalyzeCombineModel() {
	}

	public static AnalyzeCombineModel getInstance() {
		return new AnalyzeCombineModel();
	}

	protected AnalyzeModel analyzeModel = null;

	public AnalyzeModel getAnalyzeModel() {
		return analyzeModel;
	}

	protected DictCombine dictCombine = null;

	public DictCombine getDictCombine() {
		return dictCombine;
	}

}
