/*
 * Static helpers used across the SDK: reflection to create an optional subclass, null-tolerant
 * string and UTF-8 conversion, lenient int parsing, and bounds-checked reads from protocol
 * Vectors. Most conversion failures give a default such as null or 0 instead of an exception.
 */
package com.jalvedex.core;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * String, number and reflection helpers shared by the whole SDK.
 */
public final class StringUtils {

	/**
	 * Creates the named subclass when it is present, else the base class.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newSubClassInstance(String subClassName, String baseClassName) {
		// A subclass that exists but cannot be created also falls back to the base class; if both
		// fail, the result is null.
		Object instance = existClass(subClassName) ? newInstance(subClassName) : null;
		return (T) (instance != null ? instance : newInstance(baseClassName));
	}

	public static boolean existClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static Object newInstance(String className) {
		try {
			// Needs an accessible no-argument constructor; any failure is logged and gives null.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			Logger.e(e, "Failed to create %s", className);
			return null;
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String nullAsEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String format(String format, Object... args) {
		// As in Logger, no arguments means the text is returned unformatted, so a lone % is kept.
		return args.length == 0 ? format : String.format(format, args);
	}

	public static byte[] getBytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	public static String utf8String(byte[] data, String defaultValue) {
		return data == null ? defaultValue : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Numbers give their int value and strings are parsed; anything else, or a bad string, gives 0.
	 */
	public static int intValue(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof String)
			return intValue((String) o);
		return 0;
	}

	public static int intValue(String s) {
		try {
			// Trimming lets " 42 " parse to 42, while null, "4.5" or "abc" give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static Object sget(Vector v, int index) {
		// A null vector, or an index at or past the size, gives null, so sgetInt on a short frame
		// reads 0.
		return v != null && index < v.size() ? v.get(index) : null;
	}

	public static int sgetInt(Vector v, int index) {
		return intValue(sget(v, index));
	}

	public static void safeSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	public static void clear() {
	}
}
