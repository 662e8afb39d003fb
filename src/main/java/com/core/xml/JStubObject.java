package com.core.xml;

/**
 * A stub whose values are public fields of its class.
 */
public class JStubObject extends StubObject {

	/**
	 * An explicit version, so serialized instances do not depend on a computed one.
	 */
	private static final long serialVersionUID = 1L;
}
