/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaltatec.service.log;

public class LogManager {

}
