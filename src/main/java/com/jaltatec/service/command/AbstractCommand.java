package com.jaltatec.service.command;

import com.jaltatec.service.security.FunctionStubObject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * AbstractCommand
 */
public abstract class AbstractCommand extends AbstractAction implements Command
{
	/**
	 * 此Command所对应的FunctionStubObject
	 */
	protected FunctionStubObject FSO = null;

	/**
	 * constructor method
	 * @param ID String 此命令的唯一命令标识
	 * @param cap String 此命令对应的标题
	 * @param icon Icon 此命令对应的图标
	 */
	public AbstractCommand(String ID, String cap, Icon icon)
	{
		// The caption and icon are stored as the NAME and SMALL_ICON action values, which
		// getCaption and getIcon read back.
		super(cap, icon);
		// The ID lives in the action's value table under COMMAND_ID rather than in a field.
		this.putValue(COMMAND_ID, ID);
	} // constructor

	/**
	 * 实现ActionListener接口，由UI控件调用
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		// UI invocations pass the event as parm1 and no program arguments.
		this.executeCommand(e, null);
	} // method actionPerformed

	/**
	 * 执行命令
	 * @param parm1 Object 由UI控件传入的事件参数，一般为ActionEvent类
	 * @param parm2 Object[] 由程序调用时传入的参数，一般为空
	 * @return Object
	 */
	public abstract Object executeCommand(Object parm1, Object[] parm2);

	/**
	 * 获取当前的FunctionStubObject
	 * @return FunctionStubObject
	 */
	public abstract FunctionStubObject getFunction();

	/**
	 * 获取当前命令的ID
	 * @return String
	 */
	public String getID()
	{
		return (String) this.getValue(COMMAND_ID);
	} // method getID()

	/**
	 * @return String
	 */
	public String getCaption()
	{
		return (String) this.getValue(this.NAME);
	} // method getCaption()

	/**
	 * @return Icon
	 */
	public Icon getIcon()
	{
		return (Icon) this.getValue(this.SMALL_ICON);
	} // method getIcon()

	/**
	 * @return boolean
	 */
	public boolean isEnabled()
	{
		// Always reports enabled, so setEnabled(false) does not change what this method returns.
		return true;
	} // method isEnabled()

}
