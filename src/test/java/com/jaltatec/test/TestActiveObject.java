/*
 * A server-side object whose methods build a JResponseObject straight from the parameter object or
 * their arguments, so a remote caller can check what arrived. store and tick keep what they
 * receive in static fields for tests to read back, and fail always throws. The overloaded kind and
 * the two-argument pair return fixed strings that reveal which method was chosen.
 */
package com.jaltatec.test;

import com.core.xml.StubObject;
import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JParamObject;
import com.jaltatec.eai.data.JResponseObject;
import com.jaltatec.eai.framework.JActiveObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A named object of the test package ("TestObject"): its methods answer with what they were given.
 */
public class TestActiveObject extends JActiveObject {

	/** The PO's parameters, and data under "data". */
	public Object echo(JParamObject PO, Object data, Object custom, Object additive) {
		// The map is a fresh HashMap, so putting data into it leaves the PO's own parameters
		// unchanged.
		Map map = new HashMap(PO.getParamRoot());
		if (data != null) map.put("data", data);
		return new JResponseObject(map);
	}

	public Object env(JParamObject PO, Object data, Object custom, Object additive) {
		// Copies the environment values, not the parameters, such as a DBNO set with
		// SetValueByEnvName.
		return new JResponseObject(new HashMap(PO.getEnvRoot()));
	}

	public Object row(JParamObject PO, Object data, Object custom, Object additive) {
		EFRowSet row = EFRowSet.getInstance();
		row.putString("NAME", PO.GetValueByParamName("NAME"));
		return new JResponseObject(row);
	}

	public Object table(JParamObject PO, Object data, Object custom, Object additive) {
		EFDataSet set = EFDataSet.getInstance("T");
		// Builds its single row through row, so the table holds one row whose NAME comes from the
		// parameters.
		set.insertRowSet((EFRowSet) ((JResponseObject) row(PO, null, null, null)).getResponseObject());
		return new JResponseObject(set);
	}

	/**
	 * Static, so the bytes from the last store call outlive the instance until a test reads or
	 * replaces them.
	 */
	public static byte[] stored = null;

	public Object bytes(JParamObject PO, Object data, Object custom, Object additive) throws Exception {
		// For FileName a.txt, the reply is the UTF-8 bytes of "object:a.txt".
		return new JResponseObject(("object:" + PO.GetValueByParamName("FileName")).getBytes("UTF-8"));
	}

	public Object store(JParamObject PO, byte[] data, Object custom, Object additive) {
		// Keeps the array reference as given. Unlike the other methods, store declares its data as
		// byte[].
		stored = data;
		return new JResponseObject(null);
	}

	/** Parameters who and path of each call of tick. */
	public static final java.util.List TICKS = new java.util.Vector();

	public Object tick(JParamObject PO, Object data, Object custom, Object additive) {
		// A missing who or path becomes empty text, so a call with only who=a logs "a " with a
		// trailing space.
		TICKS.add(PO.GetValueByParamName("who", "") + " " + PO.GetValueByParamName("path", ""));
		return new JResponseObject(null);
	}

	public Object fail(JParamObject PO, Object data, Object custom, Object additive) throws Exception {
		throw new IllegalStateException("failed on purpose");
	}

	/** Two methods of one name and arity: the argument types choose. */
	public String kind(String text, Object b, Object c, Object d) {
		return "text";
	}

	public String kind(StubObject stub, Object b, Object c, Object d) {
		return "stub";
	}

	public String pair(Object a, Object b) {
		return "two";
	}
}
