/*
 * Holds a text direction as a string value and an integer code. copy returns a field-by-field
 * clone, so the copy shares the same string.
 */
package com.drarorel.tika.asp.words;

/**
 * 文本方向
 */
final class TextDirection implements Cloneable {
	/**
	 * 获取一份该文本方向的浅拷贝。
	 */
	final TextDirection copy() {
		return (TextDirection) this.memberwiseClone();
	}

	final String getValue() {
		return this.value;
	}

	final void setValue(String value) {
		this.value = value;
	}

	/**
	 * 获取文本方向标识
	 *
	 * @return 整数值，表示文本方向
	 */
	final int getDirection() {
		return this.direction;
	}

	/**
	 * 设置文本方向标识
	 *
	 * @param direction 整数值，表示文本方向标识；
	 */
	final void setDirection(int direction) {
		this.direction = direction;
	}

	private Object memberwiseClone() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here.
			return this.clone();
		}
		catch (CloneNotSupportedException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private String value;
	private int direction;
}
