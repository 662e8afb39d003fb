/*
 * Static helpers that wire an analysis model to its parts by assigning fields directly: its
 * combination list, attribute dictionary and value fact, a combination's DictCombine and a
 * DictCombine's dictionary list.
 */
package com.jaltatec.service.meta.mdl;

import com.jaltatec.service.meta.db.DictMetadata;
import com.jaltatec.service.meta.db.FactMetadata;

import java.util.List;

/**
 * Links models to the metadata they own.
 */
public class Modelutil {

	public static void attachModelCombineModelList(AnalyzeModel model, List combineModels) {
		model.combineModelList = combineModels;
		// Only this helper also links back, pointing each combination at the model; a null list is
		// stored and skipped, and a non-AnalyzeCombineModel element throws ClassCastException.
		for (int i = 0; combineModels != null && i < combineModels.size(); i++) {
			((AnalyzeCombineModel) combineModels.get(i)).analyzeModel = model;
		}
	}

	public static void attachAnalyzeModelAttribDict(AnalyzeModel model, DictMetadata dict) {
		model.attribDict = dict;
	}

	public static void attachAnalyzeModelValueFact(AnalyzeModel model, FactMetadata fact) {
		model.valueFact = fact;
	}

	public static void attachModelDictCombine(AnalyzeCombineModel combineModel, DictCombine dictCombine) {
		combineModel.dictCombine = dictCombine;
	}

	public static void attachDictCombineDictList(DictCombine dictCombine, List dictList) {
		dictCombine.dictList = dictList;
	}
}
