package com.jaltatec.bz.dbform.component;

/**
 * A component of a data form.
 */
public class FormComponent {
}
