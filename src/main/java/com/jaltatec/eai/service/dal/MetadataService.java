package com.jaltatec.eai.service.dal;

import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.service.meta.DBMetadataManager;
import com.jaltatec.service.meta.MetaContextObject;
import com.jaltatec.sql.JConnection;

/**
 * Each getter takes a connection for PO and queries the "IndexModel" metadata manager through a
 * context built on it. It wraps the result in JResponseObject and closes the connection in
 * finally, even when the lookup throws.
 */
public class MetadataService extends JActiveObject{
	private static final String GUID="00000000-0002-0001-0000000000000001";
	public MetadataService(){
		// Every instance carries the same fixed GUID.
		this.setObjectGUID(GUID);
	}
	/**
	 * 获取分析模型定义
	 * @param PO 参数对象
	 * @param analyzeKey 分析模型KEY(UUID)
	 * @param extra1 备用参数
	 * @param extra2 备用参数
	 * @return JResponseObject
	 * @throws Exception
	 */
	public Object getAnalyzeModel(JParamObject PO, Object analyzeKey, Object extra1, Object extra2)throws Exception{
		// Obtained before try, so if getInstance throws there is nothing to close.
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		// The context holds conn, so conn must stay open until the lookup below returns.
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getAnalyzeModel(mco, analyzeKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
	/**
	 * 获取分析模型定义清单
	 * @param PO 参数对象
	 * @param analyzeKey 分析模型清单KEY
	 * @param extra1 备用参数
	 * @param extra2 备用参数
	 * @return JResponseObject
	 * @throws Exception
	 */
	public Object getAnalyzeCombineModelList(JParamObject PO, Object analyzeKey, Object extra1, Object extra2)throws Exception{
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getAnalyzeCombineModelList(mco, analyzeKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
	/**
	 * 获取字典组合定义
	 * @param PO
	 * @param dictCombineKey
	 * @param extra1
	 * @param extra2
	 * @return Object(JResponseObject)
	 * @throws Exception
	 */
	public Object getDictCombine(JParamObject PO, Object dictCombineKey, Object extra1, Object extra2)throws Exception{
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getDictCombine(mco, dictCombineKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
	/**
	 * 获取字典定义
	 * @param PO 参数对象
	 * @param dictKey 字典定义KEY(UUID)
	 * @param extra1 备用参数
	 * @param extra2 备用参数
	 * @return JResponseObject
	 * @throws Exception
	 */
	public Object getDictMetadata(JParamObject PO, Object dictKey, Object extra1, Object extra2)throws Exception{
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getDictMetadata(mco, dictKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
	/**
	 * 
	 * 获取事实表定义
	 * @param PO 参数对象
	 * @param factKey 事实表KEY(UUID)
	 * @param extra1 备用参数
	 * @param extra2 备用参数
	 * @return JResponseObject
	 * @throws Exception
	 */
	public Object getFactMetadata(JParamObject PO, Object factKey, Object extra1, Object extra2)throws Exception{
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getFactMetadata(mco, factKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
	/**
	 * 
	 * 获取基本表定义
	 * @param PO 参数对象
	 * @param tableKey 基本表定义KEY(UUID)
	 * @param extra1 备用参数
	 * @param extra2 备用参数
	 * @return JResponseObject
	 * @throws Exception
	 */
	public Object getTableMetadata(JParamObject PO, Object tableKey, Object extra1, Object extra2)throws Exception{
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getTableMetadata(mco, tableKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
	/**
	 * 
	 * 获取业务模型定义
	 * @param PO 参数对象
	 * @param modelKey 模型定义KEY(UUID)
	 * @param extra1 备用参数
	 * @param extra2 备用参数
	 * @return JResponseObject
	 * @throws Exception
	 */
	public Object getBizModel(JParamObject PO, Object modelKey, Object extra1, Object extra2)throws Exception{
		JConnection conn=JConnection.getInstance(PO);
		try {
		DBMetadataManager metaDataManager=DBMetadataManager.getDefault("IndexModel");
		MetaContextObject mco=metaDataManager.createContextObject(PO, conn, null);
        Object reso=metaDataManager.getBizModel(mco, modelKey);
		return new JResponseObject(reso);
		} finally {
			conn.close();
		}
	}
}
