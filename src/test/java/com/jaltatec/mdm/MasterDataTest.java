/*
 * Seeds a MariaDB test database with department, employee and relation tables and their metadata,
 * then exercises the master-data layer against them. The tests cover metadata lookup, dictionary
 * loading (query styles, paging, trees, rights, increments), foreign-key and column-right side
 * sets, relation saving and dictionary objects. The static DATA script runs once before all tests,
 * and every test reads the rows it leaves. Helpers context, load and codes bind an MDMContext to
 * one dictionary's metadata, read its rows through DICTProvider2Utils, and reduce the result to
 * its F_BH codes so expectations compare as strings.
 */
package com.jaltatec.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.meta.MetaDataManager;
import com.jaltatec.builder.meta.dctmodel.DCTMetaData;
import com.jaltatec.dataobject.DCTObject;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.service.dal.DALDCTObject;
import com.jaltatec.mdm.server.MDMContext;
import com.jaltatec.mdm.server.provider.util.DICTProvider2Utils;
import com.jaltatec.mdm.server.provider.util.RLGLProvider2Utils;
import com.jaltatec.mdm.server.provider.util.RLGLSaveDataUtils;
import com.jaltatec.service.meta.db.ColMetadata;
import com.jaltatec.service.meta.db.DictMetadata;
import com.jaltatec.service.meta.db.TableMetadata;
import com.jaltatec.service.meta.mdl.AnalyzeModel;
import com.jaltatec.sql.JConnection;
import com.jaltatec.test.TestServer;
import com.landalin.service.JRemoteInvokeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Metadata, dictionaries, relations and dictionary objects on MariaDB.
 */
public class MasterDataTest {

	/**
	 * Runs in order: it drops and recreates the three business tables, fills them, then clears and
	 * refills the metadata and rights tables. The LIKE patterns escape the underscore so only ids
	 * starting with T_ are deleted. T_DEPT gets code structure 22 with F_PARENT as parent column,
	 * and right DEPTQX grants u9 code 01. Unit U1 uses 02, u9 has a column right on F_MC of 02,
	 * and relation R1 links T_DEPT (BH1) to T_EMP (BH2) in T_RLGL. Department 0301 points at a
	 * parent 03 that does not exist. The two 01xx departments carry a later change date than the
	 * rest.
	 */
	static final String[] DATA = { "drop table if exists T_DEPT", "drop table if exists T_EMP", "drop table if exists T_RLGL",
			"create table T_DEPT (F_BH varchar(10) primary key, F_MC varchar(50), F_JS int, F_MX varchar(1), F_PARENT varchar(10), F_CHDATE varchar(10))",
			"create table T_EMP (F_BH varchar(10) primary key, F_MC varchar(50), F_DEPT varchar(10))",
			"create table T_RLGL (RLGL_ID varchar(20), BH1 varchar(10), BH2 varchar(10), F_KJND varchar(4), UNIT_ID varchar(10))",
			"insert into T_DEPT values ('01','总部',1,'0',null,'2026-01-01'),('0101','财务',2,'1','01','2026-06-01'),('0102','人事',2,'1','01','2026-06-01'),('02','分部',1,'1',null,'2026-01-01'),('0301','孤儿',2,'1','03','2026-01-01')",
			"insert into T_EMP values ('E1','张三','0101'),('E2','李四','02')",
			"delete from SYS_OBJECTS where OBJ_ID like 'T\\_%'", "delete from SYS_OBJCOLS where OBJ_ID like 'T\\_%'", "delete from SYS_DICTS where DCT_ID like 'T\\_%'",
			"delete from SYS_DCT_CST", "delete from SYS_RLGL", "delete from SYS_UNIT_SELECT", "delete from BSUSCOL", "delete from BSGRAN", "delete from BSUSSJ",
			"delete from BSUSERROLE where F_ZGBH = 'u9'",
			"insert into SYS_OBJECTS (OBJ_ID, OBJ_MC) values ('T_DEPT','部门'),('T_EMP','人员'),('T_RLGL','部门人员')",
			"insert into SYS_OBJCOLS (OBJ_ID, COL_ID, COL_MC, COL_TYPE, COL_ISKEY, COL_FOBJ, COL_ORDER) values "
					+ "('T_DEPT','F_BH','编号','C','1',null,1),('T_DEPT','F_MC','名称','C','0',null,2),('T_DEPT','F_JS','级数','I','0',null,3),"
					+ "('T_DEPT','F_MX','明细','C','0',null,4),('T_DEPT','F_PARENT','上级','C','0',null,5),('T_DEPT','F_CHDATE','改动','C','0',null,6),"
					+ "('T_EMP','F_BH','编号','C','1',null,1),('T_EMP','F_MC','名称','C','0',null,2),('T_EMP','F_DEPT','部门','C','0','T_DEPT',3),"
					+ "('T_RLGL','RLGL_ID','关系','C','1',null,1),('T_RLGL','BH1','部门','C','1',null,2),('T_RLGL','BH2','人员','C','1',null,3),"
					+ "('T_RLGL','F_KJND','年度','C','0',null,4),('T_RLGL','UNIT_ID','单位','C','0',null,5)",
			"insert into SYS_DICTS (DCT_ID, DCT_MC, OBJ_ID, DCT_BMCOLID, DCT_MCCOLID, DCT_JSCOLID, DCT_MXCOLID, DCT_BMSTRU, DCT_PTCOLID, DCT_EXTPROP) values "
					+ "('T_DEPT','部门','T_DEPT','F_BH','F_MC','F_JS','F_MX','22','F_PARENT',null),('T_EMP','人员','T_EMP','F_BH','F_MC',null,null,null,null,'QueryStyle=1')",
			"insert into SYS_DCT_CST (OBJ_ID, CST_KEY, CST_VAL) values ('T_DEPT','SJQXBH','DEPTQX')",
			"insert into BSGRAN (F_QXBH, F_QXB, F_TABN, F_BHZD) values ('DEPTQX','BSUSSJ','T_DEPT','F_BH')",
			"insert into BSUSSJ (F_ZGBH, F_QXBH, F_SJBH, F_G1) values ('u9','DEPTQX','01','1')",
			"insert into SYS_UNIT_SELECT (OBJ_ID, ZD_BH, UNIT_ID) values ('T_DEPT','02','U1')",
			"insert into BSUSCOL (F_ZGBH, F_QXBH, F_SJBH, COL_ID, F_G0) values ('u9','DEPTQX','02','F_MC','1')",
			"insert into SYS_RLGL (RLGL_ID, OBJ_ID, DCT_ID1, DCT_ID2, DCT_BMCOL1, DCT_BMCOL2) values ('R1','T_RLGL','T_DEPT','T_EMP','BH1','BH2')" };

	@BeforeAll
	public static void data() throws Exception {
		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			for (String sql : DATA) conn.ExecuteSQL(sql);
		} finally {
			conn.close();
		}
	}

	/**
	 * Providers read the dictionary from the context, so setDCTMetaData must come before any
	 * getDICTData call. The caller owns conn and must close it.
	 */
	static MDMContext context(JParamObject PO, JConnection conn, String dct) throws Exception {
		MDMContext context = MDMContext.getInstance(PO, conn);
		context.setDCTMetaData((DCTMetaData) MetaDataManager.getDCTMetaDataManager().getMetaData(context, dct));
		return context;
	}

	/**
	 * Opens and closes its own connection from PO, so a caller needing the context afterwards, as
	 * for paging totals, must build it with context instead.
	 */
	static EFDataSet load(JParamObject PO, String dct) throws Exception {
		JConnection conn = JConnection.getInstance(PO);
		try {
			MDMContext context = context(PO, conn, dct);
			return DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context);
		} finally {
			conn.close();
		}
	}

	/**
	 * Keeps the dataset's row order, so the list's toString gives an ordered form such as [01, 02]
	 * that assertions compare directly.
	 */
	static List codes(EFDataSet set) {
		List codes = new ArrayList();
		for (int i = 0; i < set.getRowCount(); i++) codes.add(set.getRowSet(i).getString("F_BH", null));
		return codes;
	}

	@Test
	public void metadataThroughMetadataServiceAndDOF() throws Exception {
		// The remote call takes the callevo parameter class, filled with the database name and
		// number the server side reads from its environment.
		callevo.dataobject.classes.JParamObject PO = new callevo.dataobject.classes.JParamObject();
		PO.SetValueByEnvName("DataBaseName", "EAI");
		PO.SetValueByEnvName("DBNO", "01");
		TableMetadata table = (TableMetadata) ((callevo.bridge.classes.JResponseObject) JRemoteInvokeService.RemoteObjectMethod(
				TestServer.url() + "/RemoteObject", "MetadataService", "getTableMetadata", PO, "T_EMP")).ResponseObject;
		// Name and column count are joined into one string, so a failure shows both; 3 is T_EMP's
		// three SYS_OBJCOLS rows.
		assertEquals("人员 3", table.getString("OBJ_MC", null) + " " + table.getColList().size());
		ColMetadata dept = null;
		// If no F_DEPT column came back, dept stays null and the next line fails with a
		// NullPointerException rather than an assertion.
		for (Object col : table.getColList())
			if ("F_DEPT".equals(((ColMetadata) col).getString("COL_ID", null))) dept = (ColMetadata) col;
		assertEquals("部门", dept.getRefDictmetadata().getString("DCT_MC", null), "a foreign key column knows its dictionary");

		JConnection conn = JConnection.getInstance(TestServer.dbPO());
		try {
			// Seeds model M1 with attribute dictionary T_DEPT, linked through STAT_FLKJ to space
			// K1, which combines T_DEPT and T_EMP; that pair is the expected dictionary list of
			// size 2.
			conn.ExecuteSQL("delete from STAT_ZBFL");
			conn.ExecuteSQL("delete from STAT_FLKJ");
			conn.ExecuteSQL("delete from STAT_SJKJ");
			conn.ExecuteSQL("insert into STAT_ZBFL values ('M1','模型','T_DEPT',null)");
			conn.ExecuteSQL("insert into STAT_FLKJ values ('M1','K1')");
			conn.ExecuteSQL("insert into STAT_SJKJ (SJKJ_BH, SJKJ_DCTID1, SJKJ_DCTID2) values ('K1','T_DEPT','T_EMP')");
			com.jaltatec.eai.service.meta.dof.RDBMetadataManager dof = new com.jaltatec.eai.service.meta.dof.RDBMetadataManager();
			AnalyzeModel model = (AnalyzeModel) dof.getAnalyzeModel(dof.createContextObject(TestServer.dbPO(), conn, null), "M1");
			assertEquals("模型 部门", model.getString("ZBFL_MC", null) + " " + model.getAttribDict().getString("DCT_MC", null));
			assertEquals(2, ((com.jaltatec.service.meta.mdl.AnalyzeCombineModel) model.getCombineModelList().get(0)).getDictCombine().getDictList().size());
			DictMetadata dict = (DictMetadata) dof.getDictMetadata(dof.createContextObject(TestServer.dbPO(), conn, null), "T_DEPT");
			// Six columns are the six SYS_OBJCOLS rows seeded for T_DEPT.
			assertEquals(6, dict.getTableMetadata().getColList().size());
		} finally {
			conn.close();
		}
	}

	@Test
	public void dictionaryQueryStylesTreeAndPaging() throws Exception {
		JParamObject PO = TestServer.dbPO();
		EFDataSet all = load(PO, "T_DEPT");
		assertEquals("[01, 0101, 0102, 02, 0301]", codes(all).toString());
		// Nests rows by code structure; 0301 finds no 03 and so stays at the root.
		EFDataSet tree = all.getHierarchyDataSet();
		assertEquals("[01, 02, 0301]", codes(tree).toString(), "code structure: 0301 has no parent 03 and sits at the root");
		assertEquals("[0101, 0102]", codes(tree.getRowSet(0).getDataSet("children")).toString());

		PO = TestServer.dbPO();
		PO.SetValueByParamName("IS_PAGING", "1");
		PO.SetValueByParamName("PAGING_DICT", "T_DEPT");
		// With start 1 and two rows per page the rows returned are the second and third, [0102,
		// 02]. ALLPAGE is 5 rows over 2 per page, rounded up to 3.
		PO.setValue("PAGING_START", Integer.valueOf(1));
		PO.setValue("PAGING_SHOWNUM", Integer.valueOf(2));
		JConnection conn = JConnection.getInstance(PO);
		try {
			MDMContext context = context(PO, conn, "T_DEPT");
			assertEquals("[0102, 02]", codes(DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context)).toString());
			// The TreeMap sorts the keys so the string form does not depend on the response map's
			// order.
			assertEquals("{ALLCOUNT=5, ALLPAGE=3}", new java.util.TreeMap(context.getResponseObject().getResponseMap()).toString());
		} finally {
			conn.close();
		}

		PO = TestServer.dbPO();
		// QueryStyle 1 with user u9 applies right DEPTQX, whose single grant 01 brings in 01 and
		// its children 0101 and 0102.
		PO.SetValueByEnvName("UserName", "u9");
		PO.SetValueByParamName("T_DEPT_QueryStyle", "1");
		assertEquals("[01, 0101, 0102]", codes(load(PO, "T_DEPT")).toString(), "data rights: the grant 01 and its children");
		PO = TestServer.dbPO();
		// QueryStyle 4 keeps the codes SYS_UNIT_SELECT lists for unit U1, only 02.
		PO.SetValueByEnvName("UNIT_ID", "U1");
		PO.SetValueByParamName("T_DEPT_QueryStyle", "4");
		assertEquals("[02]", codes(load(PO, "T_DEPT")).toString(), "codes the unit uses");
		PO = TestServer.dbPO();
		// The sync time lies between the two seeded change dates, so only the rows changed later,
		// 0101 and 0102, come back.
		PO.SetValueByParamName("DataIncrementSyncTime", "2026-05-01");
		assertEquals("[0101, 0102]", codes(load(PO, "T_DEPT")).toString(), "rows changed since the last reading");
		PO = TestServer.dbPO();
		// Without a T_EMP_QueryStyle parameter, T_EMP, whose extended property names QueryStyle=1,
		// yields no rows though it holds two.
		assertEquals(0, load(PO, "T_EMP").getRowCount(), "T_EMP is read only with the query style its MDMProviderType lists");
	}

	@Test
	public void foreignKeysColumnRightsAndParentTrees() throws Exception {
		JParamObject PO = TestServer.dbPO();
		PO.SetValueByEnvName("UserName", "u9");
		PO.SetValueByParamName("T_EMP_QueryStyle", "1");
		PO.SetValueByParamName("FKEY_DATASET_LOAD", "1");
		JConnection conn = JConnection.getInstance(PO);
		try {
			// Clears T_EMP's extended property and gives it right EMPQX over BSUSSJ. u9 is granted
			// E1, E2 and a code E that matches no employee and adds no row.
			conn.ExecuteSQL("update SYS_DICTS set DCT_EXTPROP = null where DCT_ID = 'T_EMP'");
			conn.ExecuteSQL("replace into SYS_DCT_CST values ('T_EMP','SJQXBH','EMPQX')");
			conn.ExecuteSQL("replace into BSGRAN (F_QXBH, F_QXB) values ('EMPQX','BSUSSJ')");
			conn.ExecuteSQL("replace into BSUSSJ (F_ZGBH, F_QXBH, F_SJBH, F_G1) values ('u9','EMPQX','E1','1'),('u9','EMPQX','E2','1'),('u9','EMPQX','E','1')");
			MDMContext context = context(PO, conn, "T_EMP");
			EFDataSet emps = DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context);
			assertEquals("[E1, E2]", codes(emps).toString());
			// FKEY_DATASET_LOAD attaches the referenced T_DEPT rows under T_DEPT_F_DEPT, which
			// lets the row resolve F_DEPT 0101 to its name.
			assertEquals("财务", emps.getRowSet(0).getID2Name("T_DEPT", "F_DEPT"));
			assertNotNull(((Map) emps.getDataSetMap()).get("T_DEPT_F_DEPT"));
			// The parameters are set on the PO the existing context was built from, so the second
			// read below uses them without a new context.
			PO.SetValueByParamName("isIngoreFkeyFilter", "1");
			PO.SetValueByParamName("T_EMP_MDMSelfWhere", "T_EMP.F_BH like ?");
			PO.setValue("T_EMP_MDMSelfWhere_ValList", new ArrayList(List.of("E%")));
			emps = DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context);
			// Two rows are the departments 0101 and 02 that E1 and E2 reference.
			assertEquals(2, ((EFDataSet) ((Map) emps.getDataSetMap()).get("T_DEPT_F_DEPT")).getRowCount(), "the filter ignored with a bound value");

			PO = TestServer.dbPO();
			PO.SetValueByEnvName("UserName", "u9");
			PO.SetValueByParamName("METADATAQX_LOAD", "1");
			context = context(PO, conn, "T_DEPT");
			EFDataSet depts = DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context);
			// Row 3 is 02 in code order, the only code with a BSUSCOL grant for u9; row 0 (01) has
			// none.
			assertEquals(1, depts.getRowSet(3).getDataSet("BSUSCOL").getRowCount(), "the user's column rights on 02");
			assertEquals(0, depts.getRowSet(0).getDataSet("BSUSCOL").getRowCount());

			// Switches T_DEPT to parent-column trees built from F_PARENT; the finally block sets
			// the property back to null.
			conn.ExecuteSQL("update SYS_DICTS set DCT_EXTPROP = 'LEVEL_TYPE=PARENT' where DCT_ID = 'T_DEPT'");
			PO = TestServer.dbPO();
			PO.SetValueByParamName("LEVEL_ROOT_FIELD", "F_MX");
			PO.SetValueByParamName("LEVEL_ROOT_VALUE", "0");
			context = context(PO, conn, "T_DEPT");
			EFDataSet tree = DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context).getHierarchyDataSet();
			// 02 has no parent and is a root anyway; 0301 has F_MX 1, which does not match root
			// value 0, so it is dropped.
			assertEquals("[01, 02]", codes(tree).toString(), "an orphan (parent 03 missing) not matching the root fields is left out");
			assertEquals("[0101, 0102]", codes(tree.getRowSet(0).getDataSet("children")).toString());
			PO.SetValueByParamName("LEVEL_ROOT_VALUE", "1");
			tree = DICTProvider2Utils.getDICTData(context.getDCTMetaData(), context).getHierarchyDataSet();
			assertEquals("[01, 02, 0301]", codes(tree).toString(), "an orphan matching the root fields sits at the root");
		} finally {
			// Only T_DEPT's property is restored; T_EMP's stays null after this test.
			conn.ExecuteSQL("update SYS_DICTS set DCT_EXTPROP = null where DCT_ID = 'T_DEPT'");
			conn.close();
		}
	}

	@Test
	public void relationsSaveAndLoad() throws Exception {
		JParamObject PO = TestServer.dbPO();
		// RLGL_ID and DCT_ID pick relation R1 as seen from the T_DEPT side.
		PO.setValue("RLGL_ID", "R1");
		PO.setValue("DCT_ID", "T_DEPT");
		JConnection conn = JConnection.getInstance(PO);
		try {
			MDMContext context = context(PO, conn, "T_DEPT");
			// Two masters: 0102 carries no child set, and 0101 carries a T_DEPT_INSERT set with E1
			// and E2 as BH2. insertDICTData must pass over the bare one.
			EFDataSet masters = EFDataSet.getInstance("T_DEPT");
			EFRowSet bare = EFRowSet.getInstance();
			bare.putString("BH1", "0102");
			masters.insertRowSet(bare);
			EFRowSet master = EFRowSet.getInstance();
			master.putString("BH1", "0101");
			EFDataSet inserts = EFDataSet.getInstance("T_EMP");
			for (String emp : new String[] { "E1", "E2" }) {
				EFRowSet row = EFRowSet.getInstance();
				row.putString("BH2", emp);
				inserts.insertRowSet(row);
			}
			master.setDataSet("T_DEPT_INSERT", inserts);
			masters.insertRowSet(master);
			RLGLSaveDataUtils.insertDICTData(masters, context);

			DCTMetaData dept = context.getDCTMetaData();
			EFMDMDataModel model = new EFMDMDataModel();
			EFDataSet links = RLGLProvider2Utils.processRLGLOBJLoader(dept.getRLGLDefine("R1"), dept, dept.getRLGLDCTMetaData("R1"),
					dept.getRLGLObjMetaData("R1"), context, model);
			// Two links, 0101/E1 and 0101/E2, are read back through the relation's metadata.
			assertEquals(2, links.getRowCount(), "a master without changes before it");
			assertEquals("0101/E2", links.getRowSet(1).getString("BH1", "") + "/" + links.getRowSet(1).getString("BH2", ""));

			// The same rows, now also under T_DEPT_DELETE, remove both links, so the reload is
			// empty.
			master.setDataSet("T_DEPT_DELETE", inserts);
			RLGLSaveDataUtils.deleteDICTData(masters, context);
			assertEquals(0, RLGLProvider2Utils.processRLGLOBJLoader(dept.getRLGLDefine("R1"), dept, dept.getRLGLDCTMetaData("R1"),
					dept.getRLGLObjMetaData("R1"), context, model).getRowCount());

			EFDataSet emps = EFDataSet.getInstance("T_EMP");
			EFRowSet emp = EFRowSet.getInstance();
			emp.putString("F_BH", "E1");
			emp.putString("F_MC", "张三丰");
			emp.putString("F_DEPT", "0101");
			emps.insertRowSet(emp);
			// updateDICTData writes the changed name of E1; the check reads T_EMP directly. If E1
			// were missing, getString would throw after next returns false.
			RLGLSaveDataUtils.updateDICTData(emps, context);
			java.sql.ResultSet rs = conn.createStatement().executeQuery("select F_MC from T_EMP where F_BH = 'E1'");
			rs.next();
			assertEquals("张三丰", rs.getString(1));
		} finally {
			conn.close();
		}
	}

	@Test
	public void dictionaryObjects() throws Exception {
		JParamObject PO = TestServer.dbPO();
		PO.SetValueByEnvName("UserName", "u9");
		DCTObject dept = DALDCTObject.getDCTObject("T_DEPT", PO);
		// Three rows are 01, 0101 and 0102, the rows u9's DEPTQX grant on 01 reaches.
		assertEquals(3, dept.getTabObject().getTAB_DATA().getRowCount(), "the rows the user's right reaches");
		assertEquals("部门", dept.SYS_DICTS.getObject(0, "DCT_MC"));
		assertEquals(6, dept.getTabObject().getInfObject().getSYS_OBJCOLS().getRowCount());
		// A null dictionary id yields null metadata, here with a context that has no connection.
		assertNull(MetaDataManager.getDCTMetaDataManager().getMetaData(MDMContext.getInstance(PO, null), null));
	}
}
