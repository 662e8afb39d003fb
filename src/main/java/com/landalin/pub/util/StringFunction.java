package com.landalin.pub.util;

/**
 * String helpers of the legacy code; the same as com.jaltatec.pub.util.StringFunction.
 */
public class StringFunction extends com.jaltatec.pub.util.StringFunction {
}
