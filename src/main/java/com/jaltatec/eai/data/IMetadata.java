/*
 * Empty interface that declares no methods or constants.
 */
package com.jaltatec.eai.data;

public interface IMetadata {


}
