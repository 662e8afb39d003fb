/*
 * Arranges flat rows into a tree held in the data set's hierarchy data set. Top-level rows go into
 * that set itself, and every other row goes into a "children" data set attached to its parent row.
 * The LEVEL_TYPE extended property (default "BMJG") picks one of two strategies. For "BMJG",
 * resultSet2HierarchyRowSet is called per result-set row and finds the parent from the row's code
 * and level. For any other value, resultSet2HierarchyRowSet2 runs once over the whole data set and
 * follows a parent column.
 */
package com.jaltatec.mdm.server.provider.util;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.pub.util.StringFunction;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LevelDataSetUtils {
    
	/**
	 * The parent is looked up in dataSet, so it must be added before its children. When the level
	 * is 0 or 1, or the parent is not found, the row goes into the hierarchy set itself.
	 */
	public static  void resultSet2HierarchyRowSet(DCTMetaData dctMetaData,ResultSet resultSet,EFDataSet dataSet,ESPRowSet rowSet) throws Exception{
		String LEVEL_TYPE=dctMetaData.getExtPropertyValue("LEVEL_TYPE", "BMJG");
	    if(!"BMJG".equals(LEVEL_TYPE))return;
		EFDataSet hierarchyDataSet=dataSet.getHierarchyDataSet();
		if(hierarchyDataSet==null)return;
		EFDataSet parentDataSet=dataSet.getHierarchyDataSet();
		String bmStru=dctMetaData.getDCT_BMSTRU();
		String bmField=dctMetaData.getDCT_BMCOLID();
		// A level held as text is parsed, and non-numeric text throws. Otherwise getInt is used,
		// which gives 0 for SQL NULL and so places the row at the top.
		Object jsVal=resultSet.getObject(dctMetaData.getDCT_JSCOLID());
		int jsValue=0;
		if(jsVal instanceof String){
			jsValue=Integer.parseInt((String) jsVal);
		}else{
			jsValue=resultSet.getInt(dctMetaData.getDCT_JSCOLID());
		}
        if (jsValue > 0) {
            String[] PrimeKey = dataSet.getHierarchyDataSet().getPrimeKey();
            String[] KeyCols = new String[PrimeKey.length];
            String oldValue, value = "";
            for (int i = 0; i < PrimeKey.length; i++) {
                oldValue = resultSet.getString(PrimeKey[i]);
                // The code column, or a sole key column, is replaced by what GetSubBMfromBM
                // derives for level jsValue-1 (for level 3, level 2). A result equal to the row's
                // own code is blanked so the lookup cannot return the row itself.
                if (bmField.equals(PrimeKey[i]) || PrimeKey.length == 1) {
                    value = StringFunction.GetSubBMfromBM(oldValue, bmStru, jsValue - 1);
                    if (value.equals(oldValue)) value = "";
                } else {
                    value = oldValue;
                }
                KeyCols[i] = value;
            }
            parentDataSet=getParentDataSet(dataSet,KeyCols,jsValue-1);
        }
        if(parentDataSet!=null) parentDataSet.insertRowSet(rowSet);
    }

    /**
     * Because every row is already in dataSet, a parent may come after its children. Rows for
     * which getParentDataSet2 returns null stay out of the tree.
     */
    public static  void resultSet2HierarchyRowSet2(JParamObject PO, DCTMetaData dctMetaData, EFDataSet dataSet) throws Exception {
        String LEVEL_TYPE=dctMetaData.getExtPropertyValue("LEVEL_TYPE", "BMJG");
        if("BMJG".equals(LEVEL_TYPE))return;
		EFDataSet hierarchyDataSet=dataSet.getHierarchyDataSet();
		if(hierarchyDataSet==null)return;
		EFDataSet parentDataSet=dataSet.getHierarchyDataSet();

        String DCT_PTCOLID = dctMetaData.getString("DCT_PTCOLID", "ZD_PARENT");

        ESPRowSet rowSet;
        int count = dataSet.getRowCount();
        for (int i = 0; i < count; i++) {
            rowSet = dataSet.getRowSet(i);
            String ptcol_val=rowSet.getString(DCT_PTCOLID,"").trim();
			parentDataSet=getParentDataSet2(PO,dataSet,rowSet,ptcol_val);
			if(parentDataSet!=null) parentDataSet.insertRowSet(rowSet);
        }
    }

	/**
	 * The children set is created on first use with the hierarchy set's table name and prime key,
	 * so later siblings share it.
	 */
	private static EFDataSet getParentDataSet(EFDataSet dataSet,String[] KeyCols,int js) throws SQLException{
		if(js==0) return dataSet.getHierarchyDataSet(); 
		EFDataSet childDataSet=null;
		ESPRowSet rowSet = dataSet.getRowSet(KeyCols);
		if(rowSet==null) return dataSet.getHierarchyDataSet(); 
		childDataSet = rowSet.getDataSet("children");
		if (childDataSet == null) {
		   childDataSet = EFDataSet.getInstance(dataSet.getHierarchyDataSet().getTableName());
		   childDataSet.setPrimeKey(dataSet.getHierarchyDataSet().getPrimeKey());
		   rowSet.setDataSet("children",childDataSet);
		}
		return childDataSet;
	}
	private static EFDataSet getParentDataSet2(JParamObject PO,EFDataSet dataSet,ESPRowSet parentRowSet,String ptcol_val) throws SQLException{
		// When the parent value names no row, the row still goes to the top only if each field
		// listed in LEVEL_ROOT_FIELD equals the value at the same position in LEVEL_ROOT_VALUE.
		// Any mismatch returns null.
		if(ptcol_val==null||"#ROOT".equals(ptcol_val.toUpperCase())||"".equals(ptcol_val.trim())) return dataSet.getHierarchyDataSet(); 
		EFDataSet childDataSet=null;
		ESPRowSet rowSet = dataSet.getRowSet(ptcol_val);
		if(rowSet==null) {
		   String LEVEL_FIELD=PO.GetValueByParamName("LEVEL_ROOT_FIELD","");
		   String LEVEL_VALUE=PO.GetValueByParamName("LEVEL_ROOT_VALUE","");
		   String[] level_fields=LEVEL_FIELD.split(",");
           String[] level_values=LEVEL_VALUE.split(",");
           for(int i=0;i<level_fields.length;i++){
           		if(!parentRowSet.getString(level_fields[i],"").equals(level_values[i])) return null;
           }
           return dataSet.getHierarchyDataSet(); 
		}
		childDataSet = rowSet.getDataSet("children");
		if (childDataSet == null) {
		   childDataSet = EFDataSet.getInstance(dataSet.getHierarchyDataSet().getTableName());
		   childDataSet.setPrimeKey(dataSet.getHierarchyDataSet().getPrimeKey());
		   rowSet.setDataSet("children",childDataSet);
		}
		return childDataSet;
	}

}
