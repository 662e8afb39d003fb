/*
 * Marker interface extending IActiveFramework without adding any members.
 */
package com.jaltatec.eai.framework.bof;

import com.jaltatec.eai.framework.IActiveFramework;

public interface IBusinessActiveFramework extends IActiveFramework
{
}
