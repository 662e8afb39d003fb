/*
 * Empty subclass that keeps DataServiceComponent's phase forwarding unchanged.
 */
package com.jaltatec.datamodel.server.service.component;

public class GenServiceProcessComponent extends DataServiceComponent {

}
