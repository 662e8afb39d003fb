package com.jaltatec.bz.service;

/**
 * A component of a service run.
 */
public class ServiceComponentAdapter {
}
