/*
 * Builds DCTObject dictionary objects from data returned by DBService.getDCTObject. The public
 * overloads write the id list and the ISML/ISQX flags into the parameter object and make one
 * service call for all ids. They then fill one DCTObject per id from four DataSetData blocks, used
 * in order for SYS_OBJECTS, SYS_OBJCOLS, SYS_DICTS and TAB_DATA. The single-id form wraps its id
 * in a one-element array and returns the first result.
 */
package com.jaltatec.eai.service.dal;

import com.borland.dx.dataset.DataSetData;
import com.jaltatec.dataobject.DCTObject;
import com.jaltatec.dataobject.INFObject;
import com.jaltatec.dataobject.TABObject;
import com.jaltatec.dbc.ClientDataSet;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;

public class DALDCTObject {

    /**
     * 由一个DCT_ID获取DCTObject对象
     *
     * @param DCT_ID
     * @param PO
     * @return DCTObject
     * @throws Exception
     */
    public static DCTObject getDCTObject(String DCT_ID,
                                         JParamObject PO)
            throws Exception {
        DCTObject dctObject = null;
        String[] DCT_IDS = { DCT_ID };
        DCTObject[] dctObjects = { dctObject };
        dctObjects = getDCTObject(dctObjects, DCT_IDS, PO);
        return dctObjects[0];
    }

    /**
     * 由多个DCT_ID获取DCTObject数组
     *
     * @param dctObjects
     * @param DCT_IDS
     * @param PO
     * @return DCTObject[]
     * @throws Exception
     */
    public static DCTObject[] getDCTObject(DCTObject[] dctObjects,
                                           String[] DCT_IDS, JParamObject PO) throws Exception {
        // Defaults both the multilanguage flag and the ISQX flag to true.
        return getDCTObject(dctObjects, DCT_IDS, true, true, PO);
    }

    /**
     * 由多个DCT_ID获取DCTObject数组
     *
     * @param dctObjects 被赋值的DCTObject数组
     * @param DCT_IDS    DctID数组
     * @param isML       是否需要对多语言进行支持
     * @param isQX       ISQX 参数标志
     * @param PO
     * @return DCTObject[]
     * @throws Exception
     */
    public static DCTObject[] getDCTObject(DCTObject[] dctObjects,
                                           String[] DCT_IDS, boolean isML, boolean isQX, JParamObject PO)
            throws Exception {
        // The array passed in is ignored and replaced by a fresh one sized to DCT_IDS, so every
        // element starts null and a new DCTObject is built for each id.
        dctObjects = new DCTObject[DCT_IDS.length];

        DataSetData[] dataSetDatas = null;
        // These values stay set on the caller's PO after the call returns.
        PO.setValue("DCT_IDS", DCT_IDS);
        PO.SetValueByParamName("ISML", isML ? "1" : "0");
        PO.SetValueByParamName("ISQX", isQX ? "1" : "0");

        DBService server = new DBService();
        JResponseObject RO = (JResponseObject) server.getDCTObject(PO, null,
                null, null);
        // The response must hold one entry per id, in id order, each an array of at least four
        // DataSetData; fewer entries throw ArrayIndexOutOfBoundsException.
        Object[] datas = (Object[]) RO.getResponseObject();
        for (int i = 0; i < DCT_IDS.length; i++) {
            dataSetDatas = (DataSetData[]) datas[i];
            dctObjects[i] = getDCTObject(DCT_IDS[i], dctObjects[i], dataSetDatas);
        }
        return dctObjects;
    }

    protected static DCTObject getDCTObject(String DCT_ID,
                                            DCTObject dctObject, DataSetData[] dataSetDatas) {
        // An existing object's data sets are reused and passed to createClientDataSet along with
        // the new data; for a new DCTObject they are all null.
        if (dctObject == null)
            dctObject = new DCTObject();
        TABObject tabObject = dctObject.getTabObject();
        dctObject.DCT_ID = DCT_ID;
        INFObject infObject = null;
        if (tabObject != null) {
            infObject = tabObject.getInfObject();
        }
        ClientDataSet SYS_OBJECTS = null;
        if (infObject != null)
            SYS_OBJECTS = infObject.getSYS_OBJECTS();
        ClientDataSet SYS_OBJCOLS = null;
        if (infObject != null)
            SYS_OBJCOLS = infObject.getSYS_OBJCOLS();
        ClientDataSet SYS_DICTS = dctObject.SYS_DICTS;
        ClientDataSet TAB_DATA = null;
        if (tabObject != null)
            TAB_DATA = tabObject.getTAB_DATA();
        SYS_OBJECTS = INFObject.createClientDataSet(SYS_OBJECTS,
                dataSetDatas[0]);
        SYS_OBJCOLS = INFObject.createClientDataSet(SYS_OBJCOLS,
                dataSetDatas[1]);
        SYS_DICTS = INFObject
                .createClientDataSet(SYS_DICTS, dataSetDatas[2]);
        TAB_DATA = INFObject.createClientDataSet(TAB_DATA, dataSetDatas[3]);

        tabObject = TABObject.getTabObject(DCT_ID, tabObject, TAB_DATA,
                SYS_OBJECTS, SYS_OBJCOLS);

        dctObject.tabObject = tabObject;
        dctObject.SYS_DICTS = SYS_DICTS;
        return dctObject;
    }
}
