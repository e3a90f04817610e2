/*
 * Treats null and zero-length text alike as empty; whitespace counts as content.
 */
package com.main.video.common;

/**
 * Null-or-empty checks.
 */
public class EmptyChecker {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
