package com.borland.dx.dataset;

import java.io.Serializable;

/**
 * Stand-in for Borland DataExpress's DataSetData (dx.jar, not served): the rows of a data set as
 * they travel between tiers. Only the type is used.
 */
public class DataSetData implements Serializable {

	private static final long serialVersionUID = 1L;
}
