package com.borland.dx.sql.dataset;

/**
 * Stand-in for Borland DataExpress's Database (dx.jar, not served): only its use as a superclass.
 */
public class Database {
}
