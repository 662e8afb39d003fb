package com.jaltatec.bz.dbform.datamodel;

import com.jaltatec.bz.dbform.component.FormComponent;

/**
 * Checks a form's data and its components.
 */
public interface ComponentManager {

	public boolean checkFormData();

	public boolean formComponentCheck(FormComponent formComponent);

	public boolean dataComponentCheck(DataComponent dataComponent);
}
