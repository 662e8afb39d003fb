package com.jaltatec.bz.service;

/**
 * A service run: its prepare, process and finish components.
 */
public class ServiceContainer {
}
