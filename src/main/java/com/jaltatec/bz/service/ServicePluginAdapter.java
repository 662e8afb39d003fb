package com.jaltatec.bz.service;

/**
 * A plugin of a service component.
 */
public class ServicePluginAdapter {
}
