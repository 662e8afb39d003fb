package zaltanor.foundation.classes;

import com.core.xml.JBOFClass;
import com.jaltatec.object.QuaraVikObject;

/**
 * An object a framework creates and calls by name: InvokeObjectMethod runs this object's public
 * method of that name that takes the four call arguments, whatever their declared types.
 */
public class JActiveObject extends QuaraVikObject implements IActiveObject {

	/** Set by the legacy framework that created this object. */
	public IActiveFramework oIActiveFramework = null;

	/** Set by the framework of com.jaltatec.eai.framework that created this object. */
	public com.jaltatec.eai.framework.IActiveFramework ActiveFramework = null;

	public JActiveObjectStub ActiveObjectStub = null;

	public JFwkActiveObjectStub FwkActiveObjectStub = null;

	public JActiveObject() {
	}

	public com.jaltatec.eai.framework.IActiveFramework getActiveFramework() {
		return ActiveFramework;
	}

	public void setActiveFramework(com.jaltatec.eai.framework.IActiveFramework af) {
		ActiveFramework = af;
	}

	public Object getActiveObjectStub() {
		return ActiveObjectStub;
	}

	public void setActiveObjectStub(Object ActiveObjectStub) {
		// Anything but a JActiveObjectStub throws ClassCastException; null is stored as null.
		this.ActiveObjectStub = (JActiveObjectStub) ActiveObjectStub;
	}

	public Object InvokeObjectMethod(String ActiveObjectMethodName, Object Param, Object Data,
			Object CustomObject, Object AdditiveObject) throws Exception {
		// Passing this makes the lookup use the runtime class, so a subclass's methods are found,
		// like Recorder.say in the tests.
		return JBOFClass.CallObjectMethod(this, ActiveObjectMethodName, Param, Data, CustomObject, AdditiveObject);
	}

	public Object InitObject(Object ActiveFramework, Object fwkActiveObjectStub, Object ActiveObjectStub,
			Object CustomObject) throws Exception {
		// The default does nothing and returns null; subclasses override it to set themselves up.
		return null;
	}

	public Object DestroyObject(Object ActiveFramework, Object fwkActiveObjectStub, Object ActiveObjectStub,
			Object CustomObject) {
		// The default does nothing and returns null, and unlike InitObject it declares no
		// exception.
		return null;
	}
}
