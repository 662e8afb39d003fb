package com.jaltatec.service.command;

import com.jaltatec.service.security.FunctionStubObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * CommandGroup
 */
public class CommandGroup extends AbstractCommand
{
	/**
	 * Target of executeCommand; when null the group does nothing and returns null.
	 */
	protected Command defaultCommand = null;

	/**
	 * @param dc Command
	 */
	public void setDefaultCommand(Command dc)
	{
		defaultCommand = dc;
	} // method setDefaultCommand()

	/**
	 * @return Command
	 */
	public Command getDefaultCommand()
	{
		return defaultCommand;
	} // method getDefaultCommand()

	/**
	 * Created lazily on the first add, so it stays null for an empty group.
	 */
	protected List commandList = null;

	/**
	 * @param ID String
	 * @param cap String
	 * @param icon Icon
	 */
	public CommandGroup(String ID, String cap, Icon icon)
	{
		super(ID, cap, icon);
	} // constructor

	/**
	 * @param command Command
	 */
	public void add(Command command)
	{
		// -1 means append at the end.
		this.add(-1, command);
	} // method add()

	/**
	 * @param i int
	 * @param command Command
	 */
	public void add(int i, Command command)
	{
		if (commandList == null)
			commandList = new ArrayList();
		// Any other index must be within 0..size, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		if (i == -1)
			i = commandList.size();
		commandList.add(i, command);
	} // method add()

	/**
	 * @param command Command
	 */
	public void remove(Command command)
	{
		// Removes only the first equal entry; a missing or null list is ignored.
		if (commandList != null)
			commandList.remove(command);
	} // method remove()

	/**
	 * @return FunctionStubObject
	 */
	public FunctionStubObject getFunction()
	{
		// Throws, so registering a group through CommandManager.registryCommand fails for the
		// whole factory batch.
		throw new java.lang.UnsupportedOperationException(
				"Method getFunction() not yet implemented.");
	} // method getFunction()

	/**
	 * @param parm1 Object
	 * @param parm2 Object[]
	 * @return Object
	 */
	public Object executeCommand(Object parm1, Object[] parm2)
	{
		if (defaultCommand != null)
			return defaultCommand.executeCommand(parm1, parm2);
		else
			return null;
	} // method executeCommand()

}
