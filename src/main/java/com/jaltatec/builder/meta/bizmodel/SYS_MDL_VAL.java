/*
 * Holds the table name and column names of the SYS_MDL_VAL table as string constants. The fixed
 * columns link a document ID to a model field name and its value, and the business constants name
 * the document, date, organization, workflow and attachment columns.
 */
package com.jaltatec.builder.meta.bizmodel;

/**
 * 业务数据模型表使用数据说明
 * 
 *
 */
public interface SYS_MDL_VAL {
	
	/********************表名**********************/
	public final  static String TABLE_NAME = "SYS_MDL_VAL";
	/********************固定字段*********************/
	public final static String MDL_ID = "MDL_ID";//--业务单据ID
	/**
	 * Together with MDL_ID, this column pairs one model field name with the value in MDL_VALUE, so
	 * each document field is held as its own row.
	 */
	public final static String MDL_KEY = "MDL_KEY";//--模型字段名称
	public final static String MDL_VALUE = "MDL_VALUE";//--业务单据模型属性值
	/********************业务字段**********************/
	public final  static String _BIZ_UNIT_ = "BIZ_UNIT";//--业务归属单位（机构）
	public final  static String _BIZ_DATE_ = "BIZ_DATE";//--业务归属日期（业务日期）
	public final  static String _BIZ_DJBH_ = "BIZ_DJBH";//--单据编码（业务编码）
	/**
	 * BIZ_GUID and the F_GUID value of BILL_GUID are distinct column names even though both are
	 * described as the document GUID.
	 */
	public final  static String _BIZ_GUID_ = "BIZ_GUID";//--单据GUID
	public final static String ZZJG_ID = "F_CODE";//--业务归属单位（机构ID）
	/**
	 * The document date is kept as three separate columns: year, month and day.
	 */
	public final static String DATE_YEAR = "DATE_YEAR";//--单据年
	public final static String DATE_MONTH = "DATE_MONTH";//--单据月
	public final static String DATE_DAY = "DATE_DAY";//--单据日
	public final static String BILL_BH = "F_DJBH";//--单据编号
	public final static String BILL_KJQJ = "F_KJQJ";//--会计期间
	public final static String BILL_TYBH = "f_TYBH";//--统一编号
	public final static String BILL_GUID = "F_GUID";//--单据GUID
	public final static String BILL_TYPE = "DJLX_BH";//--单据类型编号
	public final static String BLFL_BH = "F_FLBH";//--单据分类编号
	public final static String BILL_FLOW = "FLOW_ID";//--工作流ID
	public final static String BILL_FLOW_NODE = "NODE_ID";//--工作流节点ID
	public final static String BILL_TASK_UNIT = "TASK_UNIT";//--任务发布单位
	public final static String TASK_OP_ID = "OP_ID";//--任务办理人
	/**
	 * The P-prefixed columns repeat the flow, node, task-unit and handler columns above for the
	 * parent workflow.
	 */
	public final static String BILL_PFLOW = "PFLOW_ID";//--父工作流ID
	public final static String BILL_PFLOW_NODE = "PNODE_ID";//--父工作流节点ID
	public final static String BILL_PTASK_UNIT = "PTASK_UNIT";//--父任务发布单位
	public final static String TASK_POP_ID = "POP_ID";//--父任务办理人
	public final static String KEY_INDEX = "KEY_INDEX";//--转义索引值
	public final static String BLMX_BH = "F_FZBH";//--单据分录编号
	public final static String BILL_WBBH = "F_WBBH";//--单据外部编号
	public final static String BILL_HLBH = "F_HL";//--单据汇率编号
	public final static String AFFIX_OBJID = "AFFIX_OBJID";// 文件关联OBJID
	public final static String BILL_BMBH = "F_BMBH";//--部门编号
}
