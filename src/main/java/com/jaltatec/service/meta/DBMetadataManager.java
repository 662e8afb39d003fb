/*
 * Builds nested metadata trees: analyze models with their combine models, dictionaries and facts,
 * and tables with their columns, keys and indexes. Each loader creates an empty node, lets an
 * abstract hook fill it, then attaches child nodes loaded by the other public loaders. One
 * subclass instance, found through the NetBeans Lookup and cached in a static field, supplies
 * every database-specific hook. Each public loader wraps its work in mco.startStyle and a finally
 * stopStyle, so nested loads open and close in stack order, and exceptions inside that wrapper are
 * printed and rethrown unchanged.
 */
package com.jaltatec.service.meta;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.meta.db.ColMetadata;
import com.jaltatec.service.meta.db.DctbmgzMetadata;
import com.jaltatec.service.meta.db.DictMetadata;
import com.jaltatec.service.meta.db.FactMetadata;
import com.jaltatec.service.meta.db.Metadatautil;
import com.jaltatec.service.meta.db.TableMetadata;
import com.jaltatec.service.meta.mdl.AnalyzeCombineModel;
import com.jaltatec.service.meta.mdl.AnalyzeModel;
import com.jaltatec.service.meta.mdl.BizModel;
import com.jaltatec.service.meta.mdl.DictCombine;
import com.jaltatec.service.meta.mdl.Modelutil;
import com.jaltatec.sql.JConnection;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;

public abstract class DBMetadataManager {



	/**
	 * Shared by all callers; getDefault assigns it only while it is still null.
	 */
	protected static DBMetadataManager dbMetadataManager = null;

	protected DBMetadataManager() {

	}

	/**
	 * Key this instance was obtained under, null until getDefault sets it; every context object
	 * made by createContextObject receives it.
	 */
	protected String metaKey = null;

	/**
	 * Context built from a fresh parameter object, with no connection and no user object.
	 */
	public final MetaContextObject createContextObject() {
		return MetaContextObject.getInstance(JParamObject
				.Create(), null, null,metaKey);
	}


	public final MetaContextObject createContextObject(JParamObject PO) {
		return MetaContextObject.getInstance(PO, null, null,metaKey);
	}

	public final MetaContextObject createContextObject(JParamObject PO, JConnection conn,
			Object userObject) {
		return MetaContextObject.getInstance(PO, conn, userObject,metaKey);
	}

	/**
	 * Synchronized so that concurrent first calls do only one lookup. Once an instance is cached,
	 * the Key of later calls is ignored: calling with "b" after "a" still returns the "a"
	 * instance, whose metaKey is "a".
	 */
	public static final synchronized DBMetadataManager getDefault(String Key) {
		if (dbMetadataManager == null) {
			// the implementation is registered under "<tier>_<key>"
			dbMetadataManager = (DBMetadataManager) Lookup
					.getDefault().lookup(DBMetadataManager.class,EAI.Tier.toLowerCase()+"_"+Key);
			dbMetadataManager.metaKey =Key;
		}
		return dbMetadataManager;
	}

	/**
	 * Fills the model through its hook, then attaches its combine models, then the attribute
	 * dictionary and the value fact. The keys for those two come from the filled model, so the two
	 * key hooks read fields that getAnalyzeModel has set.
	 */
	public AnalyzeModel getAnalyzeModel(MetaContextObject mco, Object analyzeKey)
			throws Exception {

		AnalyzeModel analyzeModel = AnalyzeModel.getInstance();
		// Starts only after the model object exists; every exit path reaches the matching
		// stopStyle in finally.
		mco.startStyle();
		try {

			analyzeModel.setID(analyzeKey);
			this.getAnalyzeModel(mco, analyzeModel);

			List combineModelList = this.getAnalyzeCombineModelList(mco,
					analyzeKey);
			Modelutil.attachModelCombineModelList(analyzeModel,combineModelList);

			Object DICT_ID = this.getAttribDictKey(analyzeModel);
			DictMetadata dictMetadata = this.getDictMetadata(mco, DICT_ID);
			Modelutil.attachAnalyzeModelAttribDict(analyzeModel, dictMetadata);

			Object FACT_ID = this.getValueFactKey(analyzeModel);
			FactMetadata factMetadata = this.getFactMetadata(mco, FACT_ID);
			Modelutil.attachAnalyzeModelValueFact(analyzeModel, factMetadata);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}
		return analyzeModel;
	}

	/**
	 * The subclass fills the list with combine models; each one's dictionary combine is then
	 * loaded and attached in list order. An empty list comes back empty, with no further lookups.
	 */
	public List getAnalyzeCombineModelList(MetaContextObject mco, Object analyzeKey)
			throws Exception {

		List modelList = new ArrayList();
		// Runs before startStyle and outside the try, so an exception here is not printed and no
		// stopStyle is needed.
		this.getAnalyzeCombineModelList(mco, analyzeKey, modelList);

		AnalyzeCombineModel combineModel = null;
		Object dictCombineKey = null;
		DictCombine dictCombine = null;
		mco.startStyle();
		try {
			for (int i = 0; i < modelList.size(); i++) {
				combineModel = (AnalyzeCombineModel) modelList.get(i);
				dictCombineKey = this
						.getAnalyzeCombineModelDictCombineKey(combineModel);
				// If one combine fails, the failure reaches the caller.
				dictCombine = this.getDictCombine(mco, dictCombineKey);
				Modelutil.attachModelDictCombine(combineModel, dictCombine);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}

		return modelList;
	}

	/**
	 * Fills the combine, reads its dictionary keys from it, and loads one DictMetadata per key in
	 * key order; a key that appears twice is loaded twice as separate objects.
	 */
	public DictCombine getDictCombine(MetaContextObject mco, Object dictCombineKey)
			throws Exception {

		DictCombine dictCombine = DictCombine.getInstance();
		dictCombine.setID(dictCombineKey);
		mco.startStyle();
		try {
			this.getDictCombine(mco, dictCombine);
			List dictKeyList = this.getDictCombineDictList(dictCombine);
			Object dictKey = null;

			List dictList = new ArrayList();
			for (int i = 0; i < dictKeyList.size(); i++) {
				dictKey = dictKeyList.get(i);
				DictMetadata dictMetadata = this.getDictMetadata(mco, dictKey);
				dictList.add(dictMetadata);
			}
			Modelutil.attachDictCombineDictList(dictCombine, dictList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}
		return dictCombine;
	}

	/**
	 * The hook fills the dictionary's own fields, and the dictionary key itself serves as the
	 * table key. Two more hooks then fill the Dctbmgz object and the Dctrlgl list, each receiving
	 * the partly built dictionary.
	 */
	public DictMetadata getDictMetadata(MetaContextObject mco, Object dictKey)
			throws Exception {
		DictMetadata dictMetadata = DictMetadata.getInstance();
		dictMetadata.setID(dictKey);
		mco.startStyle();
		try {
			this.getDictMetadata(mco, dictMetadata);

			TableMetadata tableMetadata = this.getTableMetadata(mco,
					dictKey);
			Metadatautil.attachDictTable(dictMetadata, tableMetadata);

			// Created empty here and filled in place by the hook, which returns nothing.
			DctbmgzMetadata dctbmgzMetadata = DctbmgzMetadata.getInstance();
			this.getDctbmgzMetadata(mco, dictMetadata, dctbmgzMetadata);
			Metadatautil.attachDictTableBmgz(dictMetadata, dctbmgzMetadata);

			List dctrlglList = new ArrayList();
			this.getDctrlglMetadata(mco, dictMetadata, dctrlglList);
			Metadatautil.attachDictTableRlgl(dictMetadata, dctrlglList);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}
		return dictMetadata;
	}

	/**
	 * Like a dictionary, a fact uses its own key as the table key; only the table is attached.
	 */
	public FactMetadata getFactMetadata(MetaContextObject mco, Object factKey)
			throws Exception {
		FactMetadata factMetadata = FactMetadata.getInstance();
		factMetadata.setID(factKey);
		mco.startStyle();
		try {
			this.getFactMetadata(mco, factMetadata);
			TableMetadata tableMetadata = this.getTableMetadata(mco,
					factKey);
			Metadatautil.attachFactTable(factMetadata, tableMetadata);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}
		return factMetadata;
	}

	/**
	 * Fills the table, then attaches columns, keys and indexes, each fetched by the table key into
	 * a new list.
	 */
	public TableMetadata getTableMetadata(MetaContextObject mco, Object tableKey)
			throws Exception {

		TableMetadata tableMetadata = TableMetadata.getInstance();
		tableMetadata.setID(tableKey);
		mco.startStyle();
		try {
			this.getTableMetadata(mco, tableMetadata);
			List colList = this.getTableColList(mco, tableKey);
			Metadatautil.attachTableColumn(tableMetadata, colList);

			List keyList = this.getTableKeyList(mco, tableKey);
			Metadatautil.attachTableKey(tableMetadata, keyList);

			List indexList = this.getTableIndexList(mco, tableKey);
			Metadatautil.attachTableIndex(tableMetadata, indexList);

			// Must follow the column attach, because it walks tableMetadata.getColList().
			this.getColRefDictMetadata(mco, tableMetadata);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}
		return tableMetadata;
	}

	/**
	 * Only the hook fills the business model, and here the ID is set inside the
	 * startStyle/stopStyle pair.
	 */
	public BizModel getBizModel(MetaContextObject mco, Object modelKey)
			throws Exception {
		BizModel bizModel = BizModel.getInstance();
		mco.startStyle();
		try {

			bizModel.setID(modelKey);
			this.getBizModel(mco, bizModel);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			mco.stopStyle();
		}
		return bizModel;
	}

	/**
	 * Called after getAnalyzeModel fills the model; the returned key goes straight to
	 * getDictMetadata, as the value fact key does to getFactMetadata.
	 */
	abstract protected Object getAttribDictKey(AnalyzeModel analyzeModel) ;

	abstract protected Object getValueFactKey(AnalyzeModel analyzeModel) ;

	/**
	 * Hooks that share a public loader's name but take a prebuilt node fill that node in place.
	 * The overload chosen depends on the static type of the second argument, so calls passing an
	 * AnalyzeModel, DictCombine and so on reach these hooks, not the public loaders.
	 */
	abstract protected void getAnalyzeModel(MetaContextObject mco,
			AnalyzeModel analyzeModel) throws Exception;


	abstract protected Object getAnalyzeCombineModelDictCombineKey(
			AnalyzeCombineModel combineModel) ;


	abstract protected List getDictCombineDictList(DictCombine dictCombine);

	abstract protected void getDictCombine(MetaContextObject mco,
			DictCombine dictCombine) throws Exception;

	/**
	 * Receives an empty list and must add only AnalyzeCombineModel objects, since the caller casts
	 * each element.
	 */
	abstract protected void getAnalyzeCombineModelList(MetaContextObject mco,
			Object analyzeKey, List modelList) throws Exception;

	abstract protected void getDctbmgzMetadata(MetaContextObject mco,
			DictMetadata dictMetadata, DctbmgzMetadata dctbmgzMetadata)
			throws Exception;

	abstract protected void getDctrlglMetadata(MetaContextObject mco,
			DictMetadata dictMetadata, List dctrlglList) throws Exception;

	abstract protected void getDictMetadata(MetaContextObject mco,
			DictMetadata dictMetadata) throws Exception;


	abstract protected void getFactMetadata(MetaContextObject mco,
			FactMetadata factMetadata) throws Exception;

	/**
	 * Expects the column list to be attached already; a null list fails at size().
	 */
	final protected void getColRefDictMetadata(MetaContextObject mco,
			TableMetadata tableMetadata) throws Exception {
		List colList = tableMetadata.getColList();
		ColMetadata colMetadata = null;
		for (int i = 0; i < colList.size(); i++) {
			colMetadata = (ColMetadata) colList.get(i);
			// Elements are cast to ColMetadata, so the column list must hold only that type.
			this.getColRefDictMetadata(mco, tableMetadata, colMetadata);
		}
	}

	/**
	 * Called once per column, with the column's table, to resolve the dictionary that column
	 * refers to.
	 */
	abstract protected void getColRefDictMetadata(MetaContextObject mco,
			TableMetadata tableMetadata, ColMetadata colMetadata) throws Exception;

	abstract protected void getTableMetadata(MetaContextObject mco,
			TableMetadata tableMetadata) throws Exception;

	/**
	 * Gives the fill-style hook a new list and returns it, empty if the subclass adds nothing.
	 */
	final protected List getTableColList(MetaContextObject mco, Object tableKey)
			throws Exception {
		List colList = new ArrayList();
		this.getTableColList(mco, tableKey, colList);
		return colList;
	}

	abstract protected void getTableColList(MetaContextObject mco,
			Object tableKey, List colList) throws Exception;

	/**
	 * Same wrapper pattern as the column list, for keys.
	 */
	final protected List getTableKeyList(MetaContextObject mco, Object tableKey)
			throws Exception {
		List keyList = new ArrayList();
		this.getTableKeyList(mco, tableKey, keyList);
		return keyList;
	}

	abstract protected void getTableKeyList(MetaContextObject mco,
			Object tableKey, List keyList) throws Exception;

	/**
	 * Same wrapper pattern, for indexes.
	 */
	final protected List getTableIndexList(MetaContextObject mco, Object tableKey)
			throws Exception {
		List indexList = new ArrayList();
		this.getTableIndexList(mco, tableKey, indexList);
		return indexList;
	}

	abstract protected void getTableIndexList(MetaContextObject mco,
			Object tableKey, List indexList) throws Exception;

	abstract protected void getBizModel(MetaContextObject mco, BizModel bizModel)
			throws Exception;

	/**
	 * The only public abstract member; it takes a connection and a user object as plain Objects,
	 * separate from any the context holds.
	 */
	abstract public Object getMetadata(MetaContextObject mco, Object key,Object Conn, Object userObject)throws Exception;



}
