/*
 * Subclass of EAIConnection that adds only an empty no-argument constructor.
 */
package com.jaltatec.eai.service.dal.DALDBManagerObject.db2;

import com.jaltatec.eai.service.EAIConnection;

public class JDALDB2DBObject extends EAIConnection
{

    public JDALDB2DBObject()
    {

    }
}
