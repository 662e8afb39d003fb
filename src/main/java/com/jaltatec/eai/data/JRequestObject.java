package com.jaltatec.eai.data;

/**
 * A call as the remote-object endpoint receives it: object, method and the four arguments.
 */
public class JRequestObject extends callevo.bridge.classes.JRequestObject {

	/**
	 * Fixed so that serialized requests still match after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
