/*
 * Reads a tabular result stored as XML. OpenDataString parses the column metadata and the row
 * count from the ResultSet element, and next() walks that element's child row elements. Each
 * getter reads the current row's attribute named by the column's alias, so next() must have
 * returned true first; otherwise getString yields null.
 */
package com.core.xml;

import java.util.List;

import org.jdom.Element;

/**
 * <p>
 * XML结果集, 暂时只支持普通读取操作
 * ResultSet节点应有属性:
 * >>> ColCount 字段数
 * >>> c_1, c_2, c_3 .... c_n 分别表示结果集中的字段名
 * >>> a_1, a_2, a_3 .... a_n 分别表示结果集中字段的别名
 * >>> t_1, t_2, t_3 .... t_n 分别表示结果集中字段的数据类型
 * >>> RowCount 记录数
 * 每条记录为ResultSet的一个子节点, 以字段别名为属性名保存字段值
 */
public class JOpenXMLResultSet extends JXMLBaseObject {
	
	/**
	 * This constructor leaves the column arrays null, so OpenDataString must run before any lookup
	 * or getter.
	 */
	public JOpenXMLResultSet() {
		super();
	}
	public JOpenXMLResultSet(String DataString) {
		super(DataString);
		OpenDataString();
	}
	public String[] ColNameArray= null;
	public String[] ColAliasArray= null;
	public String[] ColTypeArray= null;
	public void OpenDataString(){
		ResultElement = GetElementByName("ResultSet");
		int Count = Integer.valueOf(GetElementValue(ResultElement, "ColCount")).intValue();
		ColNameArray= new String[Count];
		ColAliasArray= new String[Count];
		ColTypeArray= new String[Count];
		String AttName;
		// Position Index 0 reads c_1, a_1 and t_1, so array positions are one below the attribute
		// suffixes.
		for(int Index = 0;Index<Count;Index++) {AttName="c_"+String.valueOf(Index+1);
			ColNameArray[Index] = GetElementValue(ResultElement, AttName);
			AttName="a_"+String.valueOf(Index+1);
			ColAliasArray[Index] = GetElementValue(ResultElement, AttName);
			AttName="t_"+String.valueOf(Index+1);
			ColTypeArray[Index] = GetElementValue(ResultElement, AttName);
		} 
		ResultRowCount = Integer.valueOf(ResultElement.getAttribute("RowCount").getValue()).intValue();
		bof = true;
		// An empty result is flagged at eof immediately, before next() is ever called.
		if (ResultRowCount == 0) eof = true;
	}
	/**
	 * Returns -1 when the name is not found.
	 */
	public int GetColNameIndex(String ColName) {
		for(int i = 0;i<ColNameArray.length;i++) {
			if (ColNameArray[i].equals(ColName)) return i;
		}
		return -1;
	}
	
	public String GetColAlias(String ColName) {
		for(int i = 0;i<ColNameArray.length;i++) {
			if (ColNameArray[i].equals(ColName)) return ColAliasArray[i];
		}
		return null;
	}
	
	public String GetColType(String ColName) {
		for(int i = 0;i<ColNameArray.length;i++) {
			if (ColNameArray[i].equals(ColName)) return ColTypeArray[i];
		}
		return null;
	}
	
	Element ResultElement = null;
	Element RowElement = null;
	int RowIndex =0 ;
	int ResultRowCount =0;
	List nodelist = null;
	boolean bof = true;
	boolean eof = false;

	/**
	 * 移动到下一条记录, 到达末尾时重置枚举并置eof
	 */
	public boolean next() {
		boolean Res = false;
		// The call returns false at once when hasChildren reports no rows, and the enumeration
		// state is left untouched.
		Res = hasChildren(ResultElement);
		if(!Res) return Res;
		// RowIndex 0 marks the start of a pass, so the row enumeration is (re)opened through
		// InitNext only then.
		if(RowIndex==0){
		   InitNext();
		   bof =true;
		}
		else bof = false;
		// With two rows, the first two calls return true as RowIndex moves to 1 and then 2. The
		// third call gets null from Enumerate, returns false, sets eof and resets RowIndex to 0,
		// so a fourth call starts a new pass.
		RowElement = Enumerate(nodelist,RowIndex++);
		if(RowElement==null){
			EndEnumerate();
	    	Res = false;
	    	RowElement = null;
	    	RowIndex = 0;
	    	eof = true;
		} 
		return Res;
	}
	public boolean isBof() {
		return bof;
	}
	public boolean isEof() {
		return eof;
	}
	
	public String getString(String ColName) {
		if(RowElement==null) return null;
		// Row attributes are keyed by alias, so the column name is first mapped to its alias.
		return RowElement.getAttribute(GetColAlias(ColName)).getValue();
	}
	public int getInt(String ColName) {
		String Value = getString(ColName);
		return Integer.valueOf(Value).intValue();
	}
	public double getDouble(String ColName) {
		String Value = getString(ColName);
		return Double.valueOf(Value).doubleValue();
	}
	
	/**
	 * ColIndex is zero-based into ColAliasArray: index 0 reads the attribute named by a_1.
	 */
	public String getString(int ColIndex) {
		if(RowElement==null) return null;
		return RowElement.getAttribute(ColAliasArray[ColIndex]).getValue();
	}
	public int getInt(int ColIndex) {
		String Value = getString(ColIndex);
		return Integer.valueOf(Value).intValue();
	}
	public double getDouble(int ColIndex) {
		String Value = getString(ColIndex);
		return Double.valueOf(Value).doubleValue();
	}	
	
	void InitNext() {
		nodelist = BeginEnumerate(ResultElement);
	}
}
