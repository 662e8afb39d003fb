package jdal.foundation.classes;

import zaltanor.foundation.classes.IActiveFramework;

/**
 * Tags a legacy framework as the abstract data layer.
 */
public interface IAbstractDataActiveFramework extends IActiveFramework {
}
