/*
 * Every call goes through invoke. It first looks for a method whose parameter types accept the
 * runtime arguments, otherwise takes any method of that name and arity, and then calls it
 * reflectively. CallClassMethod passes a null target, so only static methods can succeed, while
 * CallObjectMethod searches the object's runtime class. Exceptions thrown by the called method are
 * rethrown as they are, not wrapped.
 */
package com.core.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a public method, static or not, by its name and the number of arguments given; among
 * methods of that name and arity the first whose parameter types take the arguments is chosen.
 */
public class JBOFClass {

	public static Object CallClassMethod(Class clazz, String MethodName, Object[] args) throws Exception {
		return invoke(clazz, null, MethodName, args);
	}

	public static Object CallObjectMethod(Object object, String MethodName, Object... args) throws Exception {
		// A null object yields null without any method lookup.
		if (object == null) return null;
		return invoke(object.getClass(), object, MethodName, args);
	}

	/**
	 * The public method of that name whose parameters take args; null when none does.
	 */
	public static Method findMethod(Class clazz, String MethodName, Object[] args) {
		for (Method m : clazz.getMethods()) {
			// Class.getMethods returns methods in no particular order, so when several overloads
			// accept the arguments, the one chosen is not fixed.
			if (m.getName().equals(MethodName) && m.getParameterCount() == args.length && accepts(m.getParameterTypes(), args)) return m;
		}
		return null;
	}

	private static Method findByArity(Class clazz, String MethodName, int arity) {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(MethodName) && m.getParameterCount() == arity) return m;
		}
		return null;
	}

	private static boolean accepts(Class[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null) {
				// A null argument fits any reference parameter but no primitive one.
				if (types[i].isPrimitive()) return false;
			} else if (!wrap(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Primitive parameter types are mapped to their wrapper classes because isInstance on a
	 * primitive class is false for every object. This way a boxed Integer matches an int
	 * parameter.
	 */
	private static Class wrap(Class type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		// char is the only primitive left after the seven checks, since void is never a parameter
		// type.
		return Character.class;
	}

	private static Object invoke(Class clazz, Object target, String MethodName, Object[] args) throws Exception {
		// A null argument array is treated as a call with no arguments.
		if (args == null) args = new Object[0];
		Method method = findMethod(clazz, MethodName, args);
		// This fallback ignores types, so Method.invoke may then fail with
		// IllegalArgumentException when the arguments do not fit.
		if (method == null) method = findByArity(clazz, MethodName, args.length);
		if (method == null) {
			throw new NoSuchMethodException(clazz.getName() + "." + MethodName + " with " + args.length + " arguments");
		}
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The target's own exception or error is rethrown unwrapped. Only a Throwable that is
			// neither keeps the InvocationTargetException.
			if (cause instanceof Exception) throw (Exception) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw e;
		}
	}
}
