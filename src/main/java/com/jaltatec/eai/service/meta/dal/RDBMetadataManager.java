/*
 * Loads metadata from relational tables into model objects that the caller supplies. Each loader
 * takes the schema and postfix from the context's parameter object and builds a select on one
 * table, filtered by one column equal to an escaped ID. It borrows a statement from the context
 * and copies the matching row's columns into the stub object. In a finally block it hands the
 * statement back to the context. Single-record loaders fill the object they are given from the
 * first row. List loaders add a new instance for each row. Key accessors return the attributes
 * (ZBFL_DCTID, ZBFL_FCTID, SJKJ_BH, SJKJ_DCTIDn) that link one loaded record to the next lookup.
 */
package com.jaltatec.eai.service.meta.dal;

import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.service.meta.DBMetadataManager;
import com.jaltatec.service.meta.MetaContextObject;
import com.jaltatec.service.meta.db.ColMetadata;
import com.jaltatec.service.meta.db.DctbmgzMetadata;
import com.jaltatec.service.meta.db.DctrlglMetadata;
import com.jaltatec.service.meta.db.DictMetadata;
import com.jaltatec.service.meta.db.FactMetadata;
import com.jaltatec.service.meta.db.Metadatautil;
import com.jaltatec.service.meta.db.TableMetadata;
import com.jaltatec.service.meta.mdl.AnalyzeCombineModel;
import com.jaltatec.service.meta.mdl.AnalyzeModel;
import com.jaltatec.service.meta.mdl.BizModel;
import com.jaltatec.service.meta.mdl.DictCombine;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RDBMetadataManager extends DBMetadataManager{
	public RDBMetadataManager() {
		super();
	}

	// 转义单引号，避免拼接到 SQL 字符串常量中的值破坏语句
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Fills analyzeModel from the STAT_ZBFL row whose ZBFL_BH equals the model's ID; when no row
	 * matches, the model is left as it was.
	 */
	protected void getAnalyzeModel(MetaContextObject mco, AnalyzeModel analyzeModel)
			throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "ZBFL_BH=" + "'" +escapeSql(analyzeModel.getID())+ "'" ;
        // The table name is schema, a dot, the table constant, then the postfix, so schema S gives
        // S.STAT_ZBFL followed by the postfix; every loader here builds its table name this way.
        String SQL = DBTools.selectAllSql(
        		Schema + "." + STAT_ZBFL + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            boolean rsNext = rs.next();
            // Only the first matching row is copied; any further rows are ignored.
            if (rsNext) {
				DBTools.ResultSetToStubObject(rs, analyzeModel);
				rs.close();
			}

        } catch (Exception e) {
            throw e;
        }finally{
        	// Runs on success and on failure alike, so each getStatement call is paired with a
        	// backStatement on the same context.
        	mco.backStatement();
        }
	}
	
	/**
	 * ZBFL_DCTID and ZBFL_FCTID come from the row copied in by getAnalyzeModel, so these accessors
	 * return null until that row is loaded or when the column is absent.
	 */
	protected Object getAttribDictKey(AnalyzeModel analyzeModel){
		return analyzeModel.getString("ZBFL_DCTID", null);
	}
	
	protected Object getValueFactKey(AnalyzeModel analyzeModel){
		return analyzeModel.getString("ZBFL_FCTID", null);
	}
	
	/**
	 * Appends one new AnalyzeCombineModel for each STAT_FLKJ row whose ZBFL_BH equals analyzeKey,
	 * in result-set order; entries already in the list are kept, and with no rows the list is
	 * unchanged.
	 */
	protected void getAnalyzeCombineModelList(MetaContextObject mco,
			Object analyzeKey, List modelList) throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "ZBFL_BH=" + "'" +escapeSql(analyzeKey) + "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + STAT_FLKJ + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
	  	AnalyzeCombineModel combineModel = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            while (rs.next()) {
            	// A fresh instance for each row keeps every list entry independent of the values
            	// of the next row.
            	combineModel = AnalyzeCombineModel.getInstance();
				DBTools.ResultSetToStubObject(rs, combineModel);
				modelList.add(combineModel);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}
	  
	/**
	 * Returns the combine's SJKJ_BH attribute, which is the same column getDictCombine filters
	 * STAT_SJKJ on.
	 */
	protected Object getAnalyzeCombineModelDictCombineKey(
			AnalyzeCombineModel combineModel){
		return combineModel.getString(SJKJ_BH, null);
	}

	/**
	 * Copies the first STAT_SJKJ row for the combine's ID into dictCombine; with no match it is
	 * left unchanged.
	 */
	protected void getDictCombine(MetaContextObject mco, DictCombine dictCombine)
			throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "SJKJ_BH=" + "'" +escapeSql(dictCombine.getID())+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + STAT_SJKJ + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            if (rs.next()) {
				DBTools.ResultSetToStubObject(rs, dictCombine);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}
	/**
	 * Collects dictionary IDs from attributes SJKJ_DCTID1 through SJKJ_DCTID8, skipping null or
	 * blank ones and keeping slot order; for example, slots 1='A', 2=' ', 3='B' give [A, B].
	 * Values are added without trimming.
	 */
	protected List getDictCombineDictList(DictCombine dictCombine){
		List dictList = new ArrayList();
		
		String DCTID = null;
		for (int i = 1;i <= MAX_COMBINE_NUMBER;i++){
			DCTID = dictCombine.getString(SJKJ_DCTID + i, null);
			if (DCTID != null && !"".equals(DCTID.trim())){
				dictList.add(DCTID);
			}
		}
		return dictList;
	}
	
	protected void getBizModel(MetaContextObject mco, BizModel bizModel)
			throws Exception {
	}

	/**
	 * Fills dictMetadata from the first SYS_DICTS row whose DCT_ID matches; with no match it is
	 * left unchanged.
	 */
	protected void getDictMetadata(MetaContextObject mco,
			DictMetadata dictMetadata) throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "DCT_ID=" + "'" +escapeSql(dictMetadata.getID())+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + SYS_DICTS + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            if (rs.next()) {
				DBTools.ResultSetToStubObject(rs, dictMetadata);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}

	/**
	 * Same single-row pattern, reading SYS_FACTS by FCT_ID.
	 */
	protected void getFactMetadata(MetaContextObject mco,
			FactMetadata factMetadata) throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "FCT_ID=" + "'" +escapeSql(factMetadata.getID())+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + SYS_FACTS + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            if (rs.next()) {
				DBTools.ResultSetToStubObject(rs, factMetadata);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}

	public Object getMetadata(MetaContextObject context, Object type,
			Object key, Object userObject) throws Exception {
		return null;
	}

	/**
	 * Same single-row pattern, reading SYS_OBJECTS by OBJ_ID.
	 */
	protected void getTableMetadata(MetaContextObject mco,
			TableMetadata tableMetadata) throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "OBJ_ID=" + "'" +escapeSql(tableMetadata.getID())+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + SYS_OBJECTS + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            if (rs.next()) {
				DBTools.ResultSetToStubObject(rs, tableMetadata);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}

	/**
	 * Appends one new ColMetadata for each SYS_OBJCOLS row whose OBJ_ID equals tableKey, in
	 * result-set order.
	 */
	protected void getTableColList(MetaContextObject mco, Object tableKey,
			List colList) throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "OBJ_ID=" + "'" +escapeSql(tableKey)+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + SYS_OBJCOLS + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        ColMetadata colMetadata = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            while (rs.next()) {
            	colMetadata = ColMetadata.getInstance();
            	DBTools.ResultSetToStubObject(rs, colMetadata);
            	colList.add(colMetadata);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}

	protected void getTableKeyList(MetaContextObject mco, Object tableKey,
			List keyList) throws Exception {
	}

	protected void getTableIndexList(MetaContextObject mco, Object tableKey,
			List indexList) throws Exception {
	}

	/**
	 * Filters by the dictionary's ID, not by an ID on dctbmgzMetadata, so dictMetadata must
	 * already carry its ID.
	 */
	protected void getDctbmgzMetadata(MetaContextObject mco,
			DictMetadata dictMetadata, DctbmgzMetadata dctbmgzMetadata)
			throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "DCT_ID=" + "'" +escapeSql(dictMetadata.getID())+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + STAT_DCTBMGZ + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            if (rs.next()) {
				DBTools.ResultSetToStubObject(rs, dctbmgzMetadata);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}  

	/**
	 * Appends one new DctrlglMetadata for each SYS_RLGL row whose DCT_ID2 column equals the
	 * dictionary's ID.
	 */
	protected void getDctrlglMetadata(MetaContextObject mco,
			DictMetadata dictMetadata, List dctrlglList) throws Exception {
        JParamObject PO =
                mco.getParamObject();
        String Schema = DBTools.getDefault().getDBASchema(PO);
        String Postfix = DBTools.getDefault().getPostfix(PO);

        String where = "DCT_ID2=" + "'" +escapeSql(dictMetadata.getID())+ "'" ;
        String SQL = DBTools.selectAllSql(
        		Schema + "." + SYS_RLGL + Postfix, where);

        Statement stmt = null;
        ResultSet rs = null;
        DctrlglMetadata rlglMetadata = null;
        try {
            stmt = mco.getStatement();
            rs = stmt.executeQuery(SQL);
            while (rs.next()) {
            	rlglMetadata = DctrlglMetadata.getInstance();
            	DBTools.ResultSetToStubObject(rs, rlglMetadata);
            	dctrlglList.add(rlglMetadata);
			}
            rs.close();
        } catch (Exception e) {
            throw e;
        }finally{
        	mco.backStatement();
        }
	}

	/**
	 * Attaches a referenced dictionary to the column only when three checks pass. COL_USE must be
	 * 1, and a missing COL_USE counts as 1. COL_FOBJ must not be blank. COL_FOBJ must differ from
	 * the table's own OBJ_ID. For example, in table T a column with COL_FOBJ='D' loads dictionary
	 * D and attaches it, while COL_FOBJ='T' returns early.
	 */
	protected void getColRefDictMetadata(MetaContextObject mco,
			TableMetadata tableMetadata, ColMetadata colMetadata)
			throws Exception {
		if (!"1".equals(colMetadata.getString("COL_USE", "1")))
			return;
		String COL_FOBJ = colMetadata.getString("COL_FOBJ", null);
		if (COL_FOBJ == null || "".equals(COL_FOBJ.trim())) {
			return;
		}
		if (COL_FOBJ.equals(tableMetadata.getString("OBJ_ID", ""))) {
			return;
		}
		// This call passes a string key and returns a DictMetadata, so it resolves to an inherited
		// overload, not to the void loader in this class.
		DictMetadata dictMetadata = getDictMetadata(mco, COL_FOBJ);
		Metadatautil.attachColmetadataRefDict(colMetadata, dictMetadata);
	}
	/**
	 * Table and column names used to build the queries above.
	 */
	public static final String STAT_ZBFL 	= "STAT_ZBFL"; 	//分析模型上客户化
	public static final String STAT_FLKJ 	= "STAT_FLKJ";	//分析组合上客户化
	public static final String SJKJ_BH		= "SJKJ_BH";	//数据科集合编号
	public static final String STAT_SJKJ 	= "STAT_SJKJ";	//数据科集合上客户化
	public static final String SJKJ_DCTID	= "SJKJ_DCTID";	//数据科集合上客户化
	/**
	 * Highest slot suffix that getDictCombineDictList reads.
	 */
	public static final int    MAX_COMBINE_NUMBER = 8; 

    public static final String SYS_DICTS 	= "SYS_DICTS"; 		//数据字典
    public static final String SYS_FACTS 	= "SYS_FACTS";	 	//表达式
    public static final String SYS_OBJECTS 	= "SYS_OBJECTS";	//业务对象信息
    public static final String SYS_OBJCOLS 	= "SYS_OBJCOLS";	//业务对象列信息
    public static final String STAT_DCTBMGZ = "STAT_DCTBMGZ";	//数据字典维度.维
    public static final String SYS_RLGL		= "SYS_RLGL";			//数据字典的维之间关系 
}
