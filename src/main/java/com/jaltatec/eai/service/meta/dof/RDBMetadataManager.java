/*
 * Metadata manager whose public lookups each forward to EAI.DOF.IOM, naming the service
 * "MetadataService" and a method spelled like the lookup itself, and passing the context's
 * parameter object and the caller's key. Each reply is cast to JResponseObject and its payload is
 * cast to the expected metadata type, so no result is built or cached here. The protected
 * overloads that take an already-created model object are empty, the key and list helpers return
 * null, and getMetadata returns null too. No fields are kept, so calls share no state and need no
 * order.
 */
package com.jaltatec.eai.service.meta.dof;

import com.jaltatec.eai.EAI;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.service.meta.DBMetadataManager;
import com.jaltatec.service.meta.MetaContextObject;
import com.jaltatec.service.meta.db.ColMetadata;
import com.jaltatec.service.meta.db.DctbmgzMetadata;
import com.jaltatec.service.meta.db.DictMetadata;
import com.jaltatec.service.meta.db.FactMetadata;
import com.jaltatec.service.meta.db.TableMetadata;
import com.jaltatec.service.meta.mdl.AnalyzeCombineModel;
import com.jaltatec.service.meta.mdl.AnalyzeModel;
import com.jaltatec.service.meta.mdl.BizModel;
import com.jaltatec.service.meta.mdl.DictCombine;

import java.util.List;

public class RDBMetadataManager extends DBMetadataManager {
    public RDBMetadataManager() {
    }

    public AnalyzeModel getAnalyzeModel(MetaContextObject mco,
                                        Object analyzeKey) throws Exception {
        // The method name passed must match the name the service answers to; the key is passed
        // through untouched, so its type is whatever the service expects.
        Object res = EAI.DOF.IOM("MetadataService", "getAnalyzeModel",
                                 mco.getParamObject(),
                                 analyzeKey);
        // A reply that is not a JResponseObject, or a payload of another type, throws
        // ClassCastException; a null reply throws NullPointerException here, while a null payload
        // is returned as null.
        return (AnalyzeModel) ((JResponseObject) res).getResponseObject();
    }

    /**
     * Empty overload, told apart from the public lookup only by its second parameter type; it
     * leaves the given model unchanged.
     */
    protected void getAnalyzeModel(MetaContextObject mco,
                                   AnalyzeModel analyzeModel) throws Exception {
    }

    /**
     * Returns null for any model, so no attribute dictionary key is derived here.
     */
    protected Object getAttribDictKey(AnalyzeModel analyzeModel) {
        return null;
    }

    protected Object getValueFactKey(AnalyzeModel analyzeModel) {
        return null;
    }

    /**
     * Same forwarding pattern as getAnalyzeModel; the list is raw, so its element types are only
     * what the service put in it.
     */
    public List getAnalyzeCombineModelList(MetaContextObject mco,
                                           Object analyzeKey) throws Exception {
        Object res = EAI.DOF.IOM("MetadataService",
                                 "getAnalyzeCombineModelList",
                                 mco.getParamObject(),
                                 analyzeKey);
        return (List) ((JResponseObject) res).getResponseObject();
    }

    /**
     * Empty; the passed modelList is left as given.
     */
    protected void getAnalyzeCombineModelList(MetaContextObject mco,
                                              Object analyzeKey,
                                              List modelList) throws Exception {
    }

    protected Object getAnalyzeCombineModelDictCombineKey(AnalyzeCombineModel
            model) {
        return null;
    }

    public DictCombine getDictCombine(MetaContextObject mco,
                                      Object dictCombineKey) throws Exception {
        Object res = EAI.DOF.IOM("MetadataService", "getDictCombine",
                                 mco.getParamObject(),
                                 dictCombineKey);
        return (DictCombine) ((JResponseObject) res).getResponseObject();
    }

    protected void getDictCombine(MetaContextObject mco,
                                  DictCombine dictCombine) throws Exception {
    }

    /**
     * Returns null rather than an empty list, so callers iterating the result must check for null.
     */
    protected List getDictCombineDictList(DictCombine dictCombine) {

        return null;
    }

    public DictMetadata getDictMetadata(MetaContextObject mco,
                                        Object dictKey) throws Exception {
        Object res = EAI.DOF.IOM("MetadataService", "getDictMetadata",
                                 mco.getParamObject(),
                                 dictKey);
        return (DictMetadata) ((JResponseObject) res).getResponseObject();
    }

    protected void getDictMetadata(MetaContextObject mco,
                                   DictMetadata dictMetadata) throws Exception {
    }

    /**
     * Empty, as is getDctrlglMetadata and each protected fill-in overload below.
     */
    protected void getDctbmgzMetadata(MetaContextObject mco,
                                      DictMetadata dictMetadata,
                                      DctbmgzMetadata dctbmgzMetadata) throws
            Exception {
    }

    protected void getDctrlglMetadata(MetaContextObject mco,
                                      DictMetadata dictMetadata,
                                      List dctrlglList) throws Exception {
    }

    public FactMetadata getFactMetadata(MetaContextObject mco,
                                        Object factKey) throws Exception {
        Object res = EAI.DOF.IOM("MetadataService", "getFactMetadata",
                                 mco.getParamObject(),
                                 factKey);
        return (FactMetadata) ((JResponseObject) res).getResponseObject();
    }

    protected void getFactMetadata(MetaContextObject mco,
                                   FactMetadata factMetadata) throws Exception {
    }

    protected void getColRefDictMetadata(MetaContextObject mco,
                                         TableMetadata tableMetadata,
                                         ColMetadata colMetadata) throws
            Exception {
    }

    /**
     * Follows the same call-and-unwrap steps as the other public lookups, so it fails in the same
     * ways on an unexpected reply.
     */
    public TableMetadata getTableMetadata(MetaContextObject mco,
                                          Object tableKey) throws Exception {
        Object res = EAI.DOF.IOM("MetadataService", "getTableMetadata",
                                 mco.getParamObject(),
                                 tableKey);
        return (TableMetadata) ((JResponseObject) res).getResponseObject();
    }

    protected void getTableMetadata(MetaContextObject mco,
                                    TableMetadata tableMetadata) throws
            Exception {
    }

    /**
     * Empty: colList is not filled, and the same holds for the key and index list variants below.
     */
    protected void getTableColList(MetaContextObject mco, Object tableKey,
                                   List colList) throws Exception {
    }

    protected void getTableKeyList(MetaContextObject mco, Object tableKey,
                                   List keyList) throws Exception {
    }

    protected void getTableIndexList(MetaContextObject mco, Object tableKey,
                                     List indexList) throws Exception {
    }

    public BizModel getBizModel(MetaContextObject mco,
                                Object modelKey) throws Exception {
        Object res = EAI.DOF.IOM("MetadataService", "getBizModel",
                                 mco.getParamObject(),
                                 modelKey);
        return (BizModel) ((JResponseObject) res).getResponseObject();
    }

    protected void getBizModel(MetaContextObject mco, BizModel bizModel) throws
            Exception {
    }

    /**
     * Returns null whatever the type, key and userObject, unlike the typed lookups above, which
     * ask the service.
     */
    public Object getMetadata(MetaContextObject mco,
                              Object type, Object key,
                              Object userObject) throws Exception {
        return null;
    }
}
