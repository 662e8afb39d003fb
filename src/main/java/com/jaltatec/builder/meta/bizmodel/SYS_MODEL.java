package com.jaltatec.builder.meta.bizmodel;

/**
 * @description 业务单据模型SYS_MODEL(系统配置) 及每一列的属性表定义 SYS_MODEL_ATT(指向具体业务明细)
 *          模型是定义业务实体的添加、修改、删除、复制等业务处理的配置化
 */
public interface SYS_MODEL {
	/**
	 * 这里定义的是本模型的业务列，总公司对应的列
	 */
	public final static String _ZZJG_ID_COL_ = "ZZJG_ID_COL";//--业务归属单位（机构ID）
	/**
	 * 集团公司录入单据的时候必须在这个列里面选择录入某一时间
	 * 在服务端进行处理的时候默认用这个时间来处理配置的业务
	 * 例如期末结转的时候默认到底这个月这个时间以前的数据
	 */
	public final static String _DATE_COL_ = "DATE_COL";//--业务归属日期（业务日期）统一配置为DATE_TIME
	/******************************单据配置 begin*************************************/
	/**
	 * 单据编码（业务编码）
	 */
	public final static String _BILL_GUID_COL_ = "BILL_GUID_COL";// --单据GUID
	public final static String _BILL_BH_COL_ = "BILL_BH_COL";// --单据编号
	public final static String _BILL_TYBH_COL_ = "BILL_TYBH_COL";// --统一编号
	public final static String _BLFL_BH_COL_ = "BLFL_BH_COL";// --单据分类编号
	public final static String _BLMX_BH_COL_ = "BLMX_BH_COL";// --单据分录编号
	public final static String _BILL_KEYDCT_COL_ = "BILL_KEYDCT_COL";// --键值码表ID，作为与其它单据的关联
	public final static String _BILL_BZDATE_COL_ = "BILL_BZDATE_COL";
	public final static String _BILL_CRDATE_COL_ = "BILL_CRDATE_COL";
	public final static String _BILL_CHDATE_COL_ = "BILL_CHDATE_COL";
	public final static String _BILL_WBBH_COL_ = "BILL_WBBH_COL";// --单据外部编号
	public final static String _BILL_HL_COL_ = "BILL_HL_COL";// --单据汇率
	/******************************单据配置 end*************************************/
	/**
	 * 单据基本属性配置 begin
	 */
	/**
	 * 当前单据类型，公共目录配置
	 */
	public final static String _BILL_TYPE_COL_ = "BILL_TYPE_COL";
	/**
	 * 当前单据的明细号码位数,单据号码位数,在分录号生成时，默认号码从明细号码开始配置的长度， 单据编码规则默认单号生成为5位
	 * 如果长度设置为3位，就是从001开始的
	 */
	public final static String _BILL_CODE_LEN_ = "BILL_CODE_LEN";
	/**
	 * 单据编码模式，默认支持多种业务编码模式,服务端默认支持全球唯一编码规则以及自动生成编码 多次生成编号会不一致...
	 * 进行编码可能首先要客户端的控件输入时候进行免输入逻辑
	 */
	public final static String _BILL_CODE_BHFS_ = "BILL_CODE_BHFS";// 0默认不进行编号规则
	// 1默认进行全球唯一业务编码，一般流水编码
	// 2多级编码(部门级别编码)//企业产品二维码编码规则等
	// 3定时间规则编号，企事业单位唯一编号等...

	/**
	 * 单据编码模型配置说明
	 * 001=公司ID号_模型_固定编码_基础单位_ 005=公司ID号_父单据_标准单据_ 008=公司ID号_父单据_标准单据_部门_
	 * 009=公司ID号_父单据_分支单据_标准单据_部门_
	 * 
	 * 
	 */

	public final static String _MDL_UNITDCT_ = "MDL_UNITDCT";// 单位编码ID值
	public final static String _MDL_BHDCT_ = "MDL_BHDCT";// 单据编码ID值
	public final static String _MDL_NDCT_ = "MDL_NDCT";// 年度编码ID值
	public final static String _MDL_YDCT_ = "MDL_YDCT";// 月度编码ID值
	public final static String _MDL_RDCT_ = "MDL_RDCT";// 日度编码ID值
	public final static String _MDL_DJLXDCT_ = "MDL_DJLXDCT";// 单据类型编码ID值
	public final static String _MDL_SJLX_ = "MDL_SJLX";// 数据类型标识，统一时间配置在业务日期上了
	/**
	 * 当前模型有效区分列，用于区分当前单据具体单据号码属性，默认对应的属性是BILL_TYBH
	 */
	public final static String _MDL_YEFX_COL = "BILL_YEFX_COL";
	/**
	 * The flag is read as -1 for unavailable and 1 for available. It is not a boolean Y/N like the
	 * copy columns.
	 */
	public final static String _MDL_YEADD_BZ = "BILL_YEADD_BZ";// YEADD可用返回-1不可用，返回1可用
	public final static String _MDL_YEDEL_BZ = "BILL_YEDEL_BZ";// YEDEL可用返回-1不可用，返回1可用
	public final static String _MDL_MULYE_COL = "BILL_MULYE_COL";// 多页签文件配置
	/**
	 * 后缀多私有有自定义配置列，配置的值配置为单文件的存储地址
	 * 例如服务器端本地端：/path/file.jpg
	 * 例如转发到Fastdfs端：group/filekey
	 */
	public final static String _FKEY_SUFFIX_COL_ = "FKEY_SUFFIX_COL";
	/**
	 * 以下配置列用于检查当前模型是否允许复制
	 */
	public final static String _MDL_COPY_COL_ = "MDL_COPY_COL";// 允许复制的列，Y或者N
	/**
	 * This works together with _MDL_COPY_COL_, and both take Y or N.
	 */
	public final static String _MDL_NOT_COPY_COL_ = "MDL_NOT_COPY_COL";// 不允许复制的列，Y或者N
	/**
	 * Configured values starting with "DF_" are treated as expressions rather than plain column
	 * names.
	 */
	public final static String _FORMAT_PREFIX_ = "DF_";// 代表是一个表达式
	/**
	 * 以下配置用来进行模型流程自定义处理功能
	 */
	public final static String _FLOW_ID_COL_ = "BILL_FLOW_ID_COL";// --工作流ID
	public final static String _NODE_ID_COL_ = "BILL_NODE_ID_COL";// --工作流节点ID
	public final static String _TASK_UNIT_COL_ = "BILL_TASK_UNIT_COL";// --TASK_UNIT
	/**
	 * The key is "TASK_OP_ID_COL" without the BILL_ prefix that the neighbouring flow keys use, so
	 * it cannot be derived from the constant name pattern.
	 */
	public final static String _BILL_TASK_OP_ID_COL_ = "TASK_OP_ID_COL";// --TASK_OP_ID
	/**
	 * These P-prefixed keys configure the parent flow. They pair with PFLOW_ID, PNODE_ID,
	 * PTASK_UNIT and POP_ID in SYS_MDL_VAL.
	 */
	public final static String _PFLOW_ID_COL_ = "BILL_PFLOW_ID_COL";// --工作流ID
	public final static String _PNODE_ID_COL_ = "BILL_PNODE_ID_COL";// --工作流节点ID
	public final static String _PTASK_UNIT_COL_ = "BILL_PTASK_UNIT_COL";// --TASK_UNIT
	/**
	 * The key is "TASK_POP_ID_COL", again without the BILL_ prefix.
	 */
	public final static String _BILL_TASK_POP_ID_COL_ = "TASK_POP_ID_COL";// --TASK_OP_ID
	/**
	 * fastdfs分布式文件系统专属GroupId配置,用来配置以下GroupId进行文件分组管理
	 */
	public final static String _FDFS_GROUP_COL = "FDFS_GROUP_COL";
	/**
	 * FDFS_DICT_CODE=FDFS分布式地址码表，每个码表下面配置子地址,IP+Port 扩展属性，GroupName
	 * url://storage/filekey
	 * url://storage/groupId/filekey
	 */
	public final static String _FDFS_NAME_COL = "FDFS_NAME_COL";// 具体配置的FastDFS码表下面的title
	/**
	 * 单据部门处理属性
	 */
	// 专为流程中设置的部门ID
	public final static String _BILL_BM_COL_ = "BILL_BM_COL";
	// 专为自定义转换扩展码表，部门定制转换属性处理
	public final static String _MDL_BMDCT_ = "MDL_BMDCT";// 部门定制码表
	/**
	 * 
	 * 金额区配置
	 * 
	 */
	public final static String _MDL_JE_COL_ = "MDL_JE_COL";// 由于每个模型中具体配置的都不一样，例如付款单可能有金额区属性需要多币种转换
}
