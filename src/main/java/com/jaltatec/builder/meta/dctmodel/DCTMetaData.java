package com.jaltatec.builder.meta.dctmodel;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.ESPRowSet;
import com.jaltatec.builder.meta.domodel.DOMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * A dictionary: its SYS_DICTS row (DCT_ID, OBJ_ID, the code, name, level, detail, permission and
 * parent columns, the code structure, DCT_EXTPROP "k=v;..."), the data object it shows, its
 * constants, organisation settings and relations, and the dictionaries its foreign keys name.
 */
public class DCTMetaData extends StubObject {

	private static final long serialVersionUID = 1L;

	protected DOMetaData doMetaData = null;

	/**
	 * Starts empty, so getExtPropertyValue works before setExtProperties is called.
	 */
	protected Map extProperties = new HashMap();

	protected Map constants = new HashMap();

	protected Map fkeyDictionaries = new HashMap();

	protected EFDataSet acjgsz = null;

	protected Map rlglDefines = new HashMap();

	protected Map rlglObjects = new HashMap();

	protected Map rlglDictionaries = new HashMap();

	public DOMetaData getDoMetaData() {
		return doMetaData;
	}

	public void setDoMetaData(DOMetaData doMetaData) {
		this.doMetaData = doMetaData;
	}

	public String getDCT_ID() {
		return getString("DCT_ID", null);
	}

	public String getObjID() {
		return getString("OBJ_ID", null);
	}

	public String getDCT_BMCOLID() {
		return getString("DCT_BMCOLID", null);
	}

	public String getDCT_MCCOLID() {
		return getString("DCT_MCCOLID", null);
	}

	public String getDCT_JSCOLID() {
		return getString("DCT_JSCOLID", null);
	}

	public String getDCT_MXCOLID() {
		return getString("DCT_MXCOLID", null);
	}

	public String getDCT_QXCOLID() {
		return getString("DCT_QXCOLID", null);
	}

	public String getDCT_BMSTRU() {
		return getString("DCT_BMSTRU", null);
	}

	/**
	 * A tree dictionary: it has a level column.
	 */
	public boolean isGradDCT() {
		String js = getDCT_JSCOLID();
		// A blank or whitespace-only level column counts as none.
		return js != null && js.trim().length() > 0;
	}

	public void setExtProperties(Map extProperties) {
		this.extProperties = extProperties;
	}

	public String getExtPropertyValue(String key, String def) {
		Object value = extProperties.get(key);
		// Non-text values are read through toString.
		return value != null ? value.toString() : def;
	}

	public void putSYS_DCT_CST(String key, String objId, String value) {
		// Composite key "objId.key". The same pair replaces the earlier value.
		constants.put(objId + "." + key, value);
	}

	/**
	 * The constant key of the object objId (SYS_DCT_CST), as the right SJQXBH of its data.
	 */
	public String getSYS_DCT_CST(String key, String objId) {
		return (String) constants.get(objId + "." + key);
	}

	public void putFKeyDCTMetaData(String objId, DCTMetaData dct) {
		// A null dictionary can be stored. get then returns null both for it and for an unknown
		// object.
		fkeyDictionaries.put(objId, dct);
	}

	public DCTMetaData getFKeyDCTMetaData(String objId) {
		return (DCTMetaData) fkeyDictionaries.get(objId);
	}

	/**
	 * The organisation settings (ACJGSZ: UNIT_ID, UNIT_DCT, OBJ_ID, XY_DCT) of the dictionary.
	 */
	public EFDataSet getACJGSZ() {
		return acjgsz;
	}

	public void setACJGSZ(EFDataSet acjgsz) {
		this.acjgsz = acjgsz;
	}

	public void putRLGL(String rlglId, ESPRowSet define, DOMetaData object, DCTMetaData dictionary) {
		// All three maps are filled under the same id, so a repeated id replaces all three
		// together.
		rlglDefines.put(rlglId, define);
		rlglObjects.put(rlglId, object);
		rlglDictionaries.put(rlglId, dictionary);
	}

	/**
	 * The relation's SYS_RLGL row.
	 */
	public ESPRowSet getRLGLDefine(String rlglId) {
		return (ESPRowSet) rlglDefines.get(rlglId);
	}

	/**
	 * The data object holding the relation's rows.
	 */
	public DOMetaData getRLGLObjMetaData(String rlglId) {
		return (DOMetaData) rlglObjects.get(rlglId);
	}

	/**
	 * The dictionary the relation links to (DCT_ID2).
	 */
	public DCTMetaData getRLGLDCTMetaData(String rlglId) {
		return (DCTMetaData) rlglDictionaries.get(rlglId);
	}
}
