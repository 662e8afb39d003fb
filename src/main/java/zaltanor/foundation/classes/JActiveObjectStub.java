/*
 * Record of one registered active object; the framework matches entries on id, guid and type and
 * builds instances from objectclass.
 */
package zaltanor.foundation.classes;

import org.jdom.Element;

public class JActiveObjectStub{
    public Class ActiveObjectClass=null; //Object Class
    public String id;
    public String guid;
    public String name;
    public String objectclass;
    public String ver; //版本号
    public String type; //激活对象所属的类型标识
    public Element PublicAttrib=null;
    public String mRmtServer="";
    public String language = "zh";
}
