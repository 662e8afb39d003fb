package com.jaltatec.service.command;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.service.base.BaseManager;
import com.jaltatec.service.security.ServiceSecurityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CommandManager
 */
public class CommandManager implements BaseManager
{
	/**
	 * Lazily created singleton; the check in getDefault is unsynchronized, so concurrent first
	 * calls can build two instances.
	 */
	protected static CommandManager defaultCommandManager = null;

	protected List commandList = null;
	protected List factoryList = null;

	protected CommandManager()
	{
	} // constructor

	/**
	 * @return CommandManager
	 */
	public static CommandManager getDefault()
	{
		if (defaultCommandManager == null)
		{
			defaultCommandManager = new CommandManager();
			// init runs before the instance is returned, loading every configured factory on first
			// use.
			defaultCommandManager.init();
		}
		return defaultCommandManager;
	}

	/**
	 * @return Iterator
	 */
	public Iterator Enumerate()
	{
		throw new java.lang.UnsupportedOperationException(
				"Method Enumerate() not yet implemented.");
	} // method

	/**
	 * 初始化
	 */
	protected void init()
	{
		// 装入配置文件
		factoryList = PackageStub.getContentVector("commandfactory");
		StubObject SO = null;
		String text = null;
		Class factoryClass = null;

		// Assumes the config lookup never returns null.
		for (int i = 0; i < factoryList.size(); i++)
		{
			SO = (StubObject) factoryList.get(i);
			text = SO.getString("class", null);

			// One bad factory class is logged and skipped so the rest still load.
			try
			{
				factoryClass = Class.forName(text);
				initFactory(factoryClass);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} // loop
	} // method init()

	/**
	 * 初始化 Factory
	 * @param factoryClass Class
	 */
	protected void initFactory(Class factoryClass)
	{
		CommandFactory CF = null;
		Command[] commands = null;

		try
		{
			// 创建 Factory
			CF = (CommandFactory) factoryClass.newInstance();
			// 创建所有 Function/Command
			commands = CF.createCommand(this, null);
			// 注册创建的 Function/Command
			registryCommand(commands);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} // method

	/**
	 * 注册Commands
	 * @param commands Command[]
	 */
	protected void registryCommand(Command[] commands)
	{
		// A factory returning null registers nothing.
		if (commands == null)
			return;

		if (commandList == null)
			commandList = new ArrayList();

		for (int i = 0; i < commands.length; i++)
		{
			// Null entries are skipped; the function is registered with security before the
			// command is kept, so a failure there leaves the command unlisted.
			if (commands[i] != null)
			{
				// 注册 Function
				ServiceSecurityManager.getDefault().registryFunction(
						commands[i].getFunction());
				// 保留 Command
				commandList.add(commands[i]);
			} // if
		} // loop
	} // method registryCommand()

	/**
	 * 查找 Command
	 * @param ID String
	 * @return Command
	 */
	public Command findCommand(String ID)
	{
		// 尚未注册任何命令
		if (commandList == null)
			return null;
		Command command = null;
		for (int i = 0; i < commandList.size(); i++)
		{
			command = (Command) commandList.get(i);
			// ID must not be null; the first command registered with a matching ID wins over later
			// duplicates.
			if (ID.equals(command.getID()))
				return command;
		} // loop
		return null;
	} // method findCommand()

	/**
	 * 执行命令
	 * @param ID String
	 * @param parm1 Object
	 * @param parm2 Object[]
	 * @return Object
	 */
	public Object executeCommand(String ID, Object parm1, Object[] parm2)
			throws Exception
	{
		Command command = this.findCommand(ID);
		return this.executeCommand(command, parm1, parm2);
	} // method executeCommand()

	/**
	 * 执行命令
	 * @param command Command
	 * @param parm1 Object
	 * @param parm2 Object[]
	 * @return Object
	 */
	public Object executeCommand(Command command, Object parm1, Object[] parm2)
			throws Exception
	{
		// An unknown ID reaches here as null and becomes a CommandException.
		if (command == null)
			throw new CommandException("找不到相应的功能!");

		// 检查授权
		ServiceSecurityManager.getDefault().checkPermission(null, command);

		// 执行命令
		return command.executeCommand(parm1, parm2);
	} // method executeCommand()

}
