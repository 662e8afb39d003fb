/*
 * Declares no fields or methods, so it carries no behaviour.
 */
package com.jaltatec.eai.service;

public class TaskplanServiceManager {
}
