package com.jaltatec.service.command;

import com.jaltatec.service.security.FunctionStubObject;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * Command
 */
public interface Command
{
	/**
	 * Key under which each command's unique ID is stored in its value table.
	 */
	public static final String COMMAND_ID = "CommandID";

	/**
	 * 执行命令
	 * @param parm1 Object 由UI控件传入的事件参数，一般为ActionEvent类
	 * @param parm2 Object[] 由程序调用时传入的参数，一般为空
	 * @return Object
	 */
	public Object executeCommand(Object parm1, Object[] parm2);

	/**
	 * 获取当前的FunctionStubObject
	 * @return FunctionStubObject
	 */
	public FunctionStubObject getFunction();

	/**
	 * 获取当前命令的ID
	 * @return String
	 */
	String getID();

	/**
	 * 获取当前命令的标题
	 * @return String
	 */
	String getCaption();

	/**
	 * 获取当前命令的图标
	 * @return Icon
	 */
	Icon getIcon();

	/**
	 * These mirror the Swing Action methods, so an AbstractAction subclass satisfies them without
	 * extra code.
	 */
	Object getValue(String s);

	void putValue(String s, Object obj);

	void setEnabled(boolean b);

	boolean isEnabled();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

}
