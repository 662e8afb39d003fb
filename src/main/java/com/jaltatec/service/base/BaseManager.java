/*
 * Declares one method, Enumerate, returning a raw, untyped Iterator.
 */
package com.jaltatec.service.base;

import java.util.Iterator;

public interface BaseManager
{
	Iterator Enumerate();
}
