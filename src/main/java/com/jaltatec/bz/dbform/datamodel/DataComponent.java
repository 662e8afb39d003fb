package com.jaltatec.bz.dbform.datamodel;

/**
 * A data component of a form.
 */
public class DataComponent {
}
