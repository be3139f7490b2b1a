/*
 * Abstract mapping from a string to the instance callers should keep.
 */
package com.drarorel.tika.asp.words.internal;

// 表示包含字符串实现映射的类。
public abstract class StringInterner {
	public abstract String intern(String value);
}
