/*
 * Round-trips rows and data sets through JSON, converts maps and lists, renders a data set as XML
 * attributes and sorts rows by a column. Each test builds its rows with the row helper, so every
 * row carries the string columns ID and NAME.
 */
package com.jaltatec.builder.base.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.builder.base.util.EFRowSetComparator;
import com.jaltatec.builder.base.xml.JDatasetToXml;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Conversions between rows, data sets, maps, beans, JSON and XML.
 */
public class JSONUtilTest {

	/**
	 * Builds a two-column row whose values getString reads back unchanged in the assertions below.
	 */
	private static EFRowSet row(String id, String name) {
		EFRowSet row = EFRowSet.getInstance();
		row.putString("ID", id);
		row.putString("NAME", name);
		return row;
	}

	@Test
	public void rowsAndDataSetsBothWays() {
		EFRowSet master = row("1", "a");
		EFDataSet children = EFDataSet.getInstance("CHILD");
		children.insertRowSet(row("11", "b"));
		master.setDataSet("CHILD", children);
		// With the flag set, the row's own columns go under "_Self_RowSet" and each child set
		// becomes an array keyed by its set name, as the expected text below shows.
		String json = JSONUtil.RowSet2JSON(master, true);
		// Both sides are parsed before comparing, so key order in the generated text does not
		// matter.
		assertEquals(JSONUtil.JSON2Object("{\"_Self_RowSet\":{\"ID\":\"1\",\"NAME\":\"a\"},\"CHILD\":[{\"ID\":\"11\",\"NAME\":\"b\"}]}"),
				JSONUtil.JSON2Object(json));
		EFRowSet back = JSONUtil.JSON2RowSet(json);
		assertEquals("a", back.getString("NAME", null));
		assertEquals("b", back.getDataSet("CHILD").getRowSet(0).getString("NAME", null));

		EFDataSet set = JSONUtil.JSON2DataSet("[{\"ID\":\"2\"},{\"ID\":\"3\"}]");
		assertEquals(2, set.getRowCount());
		assertEquals("[{\"ID\":\"2\"},{\"ID\":\"3\"}]", JSONUtil.DataSet2JSON(set));
	}

	@Test
	public void mapsAndBeans() {
		Map map = new HashMap();
		map.put("row", row("1", "a"));
		EFDataSet set = EFDataSet.getInstance("T");
		set.insertRowSet(row("2", "b"));
		map.put("set", set);
		String json = JSONUtil.Map2JSON(map);
		// The map is a HashMap, so entry order in the output is unspecified and each entry is
		// checked on its own.
		assertTrue(json.contains("\"row\":{\"ID\":\"1\",\"NAME\":\"a\"}") && json.contains("\"set\":[{\"ID\":\"2\",\"NAME\":\"b\"}]"), json);
		assertEquals("1", JSONUtil.getMapFromJson("{\"k\":\"1\"}").get("k"));
		List list = JSONUtil.json2List("[\"x\",\"y\"]", String.class);
		assertEquals(2, list.size());
		// An empty list yields an empty string, not "[]".
		assertEquals("", JSONUtil.list2Json(Collections.emptyList()));
		assertEquals("[\"x\"]", JSONUtil.list2Json(Collections.singletonList("x")));
	}

	@Test
	public void dataSetToXmlAndSortedRows() {
		EFDataSet set = EFDataSet.getInstance("T");
		set.insertRowSet(row("2", " b "));
		set.insertRowSet(row("1", "a"));
		// Attribute values are trimmed (" b " becomes "b"), rows keep insertion order, and the
		// output ends with CRLF.
		assertTrue(JDatasetToXml.toxmlByString(set, new String[] { "ID", "NAME" })
				.endsWith("<DS><RS ID=\"2\" NAME=\"b\" /><RS ID=\"1\" NAME=\"a\" /></DS>\r\n"));
		List rows = set.getRowSetArray();
		// The one-argument comparator sorts ascending; passing false reverses it.
		Collections.sort(rows, new EFRowSetComparator("ID"));
		assertEquals("1", ((EFRowSet) rows.get(0)).getString("ID", null));
		Collections.sort(rows, new EFRowSetComparator("ID", false));
		assertEquals("2", ((EFRowSet) rows.get(0)).getString("ID", null));
	}
}
