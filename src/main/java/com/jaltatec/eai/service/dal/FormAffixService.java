package com.jaltatec.eai.service.dal;

import com.core.servlet.InitBootObject;
import com.jaltatec.db.DBTools;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;
import com.jaltatec.sql.JConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

/**
 * The object "FormAffixService": the attachments (images) of forms, rows of SYS_FORM_AFFIX keyed
 * by GUID and ORDER. With storage CCFS "DB" the data is kept in the row; otherwise in the file
 * FILE_NAME of the folder PATH (dot separated) under the web root.
 */
public class FormAffixService extends JActiveObject {

	/**
	 * The file of an attachment; it must stay under the web root.
	 */
	protected static File affixFile(String path, String fileName) throws IOException {
		// Canonical paths resolve ".." and links, so the check below compares real locations.
		File base = new File(InitBootObject.LocalUserHome).getCanonicalFile();
		// Dots in PATH become folders. For example, "img.form" and "a.png" give web
		// root/img/form/a.png.
		File file = new File(base, (path == null ? "" : path.replace('.', File.separatorChar)) + File.separator + fileName).getCanonicalFile();
		// Path.startsWith compares whole name parts, so a sibling folder such as webroot2 does not
		// pass. The web root itself is rejected too, which is what an empty path and file name
		// resolve to.
		if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) throw new IOException("Invalid file path: " + path + "/" + fileName);
		return file;
	}

	protected static void delete(JConnection conn, JParamObject PO, String guid, String order) throws Exception {
		try (PreparedStatement pst = conn.prepareStatement("delete from " + DBTools.getDBAObject(PO, "SYS_FORM_AFFIX") + " where F_GUID = ? and F_ORDER = ?")) {
			pst.setString(1, guid);
			pst.setString(2, order);
			pst.executeUpdate();
		}
	}

	/**
	 * Stores data as the attachment of the parameters GUID, ORDER, CCFS, FILE_NAME, itemfctId,
	 * itemBH, WJLX and PATH, in place of one stored before.
	 */
	public Object saveParam2AffixData(JParamObject PO, byte[] data, Object custom, Object additive) {
		String guid = PO.GetValueByParamName("GUID", "");
		// "0" is also the order deleteAffixData uses when an entry's order is null.
		String order = PO.GetValueByParamName("ORDER", "0");
		String ccfs = PO.GetValueByParamName("CCFS", "DB");
		String fileName = PO.GetValueByParamName("FILE_NAME", "");
		String path = PO.GetValueByParamName("PATH", "");
		// Nothing is stored without a GUID and data.
		if (guid.length() == 0 || data == null) return new JResponseObject("没有附件数据", -1);
		JConnection conn = null;
		try {
			conn = JConnection.getInstance(PO);
			// The file is written before the row is replaced, so a failed file write leaves the
			// old row in place.
			if (!"DB".equals(ccfs)) Files.write(affixFile(path, fileName).toPath(), data);
			// Delete then insert replaces any attachment with the same GUID and ORDER.
			delete(conn, PO, guid, order);
			try (PreparedStatement pst = conn.prepareStatement("insert into " + DBTools.getDBAObject(PO, "SYS_FORM_AFFIX")
					+ " (F_GUID, F_ORDER, F_CCFS, F_FILE_NAME, F_FCTID, F_ITEMBH, F_WJLX, F_PATH, F_SIZE, F_DATA, F_TIME) values (?,?,?,?,?,?,?,?,?,?,?)")) {
				String[] values = { guid, order, ccfs, fileName, PO.GetValueByParamName("itemfctId", ""), PO.GetValueByParamName("itemBH", ""),
						PO.GetValueByParamName("WJLX", ""), path };
				for (int i = 0; i < values.length; i++) pst.setString(i + 1, values[i]);
				// F_SIZE holds the data length in both storage modes.
				pst.setInt(9, data.length);
				// F_DATA stays null when the data lives in a file.
				pst.setBytes(10, "DB".equals(ccfs) ? data : null);
				pst.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
				pst.executeUpdate();
			}
			return new JResponseObject(guid, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// The message serves as both the result object and the error text. Code -1 marks
			// failure.
			return new JResponseObject(e.getMessage(), -1, e);
		} finally {
			if (conn != null) conn.close();
		}
	}

	/**
	 * Deletes the attachments of the list; each entry lists GUID, ORDER, CCFS, FILE_NAME,
	 * itemfctId, itemBH, WJLX, PATH. Answers how many it deleted.
	 */
	public Object deleteAffixData(JParamObject PO, List deleteList, Object custom, Object additive) {
		JConnection conn = null;
		try {
			conn = JConnection.getInstance(PO);
			for (int i = 0; i < deleteList.size(); i++) {
				List affix = (List) deleteList.get(i);
				// Entries are positional: 0 GUID, 1 ORDER, 2 CCFS, 3 FILE_NAME, 7 PATH.
				delete(conn, PO, (String) affix.get(0), affix.get(1) == null ? "0" : (String) affix.get(1));
				// Any CCFS other than "DB", including null, means a file. A file that is already
				// gone is not an error.
				if (!"DB".equals(affix.get(2))) Files.deleteIfExists(affixFile((String) affix.get(7), (String) affix.get(3)).toPath());
			}
			// The count is the list size, not the number of rows the deletes matched.
			return new JResponseObject(Integer.valueOf(deleteList.size()), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return new JResponseObject(e.getMessage(), -1, e);
		} finally {
			if (conn != null) conn.close();
		}
	}
}
