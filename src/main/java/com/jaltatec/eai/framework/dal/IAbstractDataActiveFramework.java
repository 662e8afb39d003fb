/*
 * Marker interface extending IActiveFramework without adding any members.
 */
package com.jaltatec.eai.framework.dal;

import com.jaltatec.eai.framework.IActiveFramework;

public interface IAbstractDataActiveFramework extends IActiveFramework
{
}
