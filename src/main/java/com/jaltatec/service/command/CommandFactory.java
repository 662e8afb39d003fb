package com.jaltatec.service.command;

/**
 * CommandFactory
 */
public interface CommandFactory
{
	/**
	 * 创建命令
	 * @param cmdMgr Object
	 * @param parm2 Object
	 * @return Command[]
	 */
	public Command[] createCommand(Object cmdMgr, Object parm2);

}
