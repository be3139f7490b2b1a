package com.drarorel.tika.asp.words;

// 浮点矩形的四个边界值。
final class FloatRect {
	// 初始化 FloatRect 类的新实例。
	FloatRect(float left, float top, float right, float bottom) {	
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	// 获取此 FloatRect 结构的右边缘 X 坐标
	final float getRight() {
		return right;
	}

	// 获取此 FloatRect 结构的底部边缘 Y 坐标
	final float getBottom() {
		return bottom;
	}

	// 获取此 FloatRect 结构的上边缘 Y 坐标
	final float getTop() {
		return top;
	}

	// 获取此 FloatRect 结构的左边缘 X 坐标
	final float getLeft() {
		return left;
	}

	private float left;
	private float top;
	private float right;
	private float bottom;
}
