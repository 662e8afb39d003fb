package com.jaltatec.bz.dbform.datamodel;

/**
 * The base of data components.
 */
public class DataComponentAdapter extends DataComponent {
}
