package com.jaltatec.service.command;

/**
 * CommandException
 */
public class CommandException extends RuntimeException
{

	/**
	 * @param s String
	 */
	public CommandException(String s)
	{
		// Unchecked, so callers of executeCommand need not declare it.
		super(s);
	}
}
