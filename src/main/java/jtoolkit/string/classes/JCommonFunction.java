/*
 * Passes both arguments of makeCNPCDarkPass to the same-named static method of the other
 * JCommonFunction class, returning its result and letting any exception propagate.
 */
package jtoolkit.string.classes;

/**
 * The legacy name of com.jaltatec.pub.util.JCommonFunction.
 */
public class JCommonFunction {

	public static String makeCNPCDarkPass(String psUser, String psPass) throws Exception {
		return com.jaltatec.pub.util.JCommonFunction.makeCNPCDarkPass(psUser, psPass);
	}
}
