/*
 * Marker interface extending IActiveFramework without adding any members.
 */
package com.jaltatec.eai.framework.dof;

import com.jaltatec.eai.framework.IActiveFramework;

public interface IDataActiveFramework extends IActiveFramework
{
}
