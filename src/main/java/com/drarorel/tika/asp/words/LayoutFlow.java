/*
 * Integer codes for text layout flow directions, with helpers that convert each code to its
 * constant name or display string and back. The values are consecutive from 0 to 5, not single-bit
 * flags, so each helper handles one value at a time.
 */
package com.drarorel.tika.asp.words;

// / <summary>
// / 指定文本的布局流，控制文本在所布局框中的排列和对齐方式。
// / </summary>
public final class LayoutFlow {

    // / <summary>
    // / 水平布局流，从左向右水平排列字符，并使第一个字符显示在所布局框的顶部。
    // / </summary>

    public static final int HORIZONTAL = 0x0;

    // / <summary>
    // / 垂直表意布局流，使用表意字符将字符自上而下排列，以类似于汉字和标点方式排列标准字符。
    // / </summary>

    public static final int TOP_TO_BOTTOM_IDEOGRAPHIC = 0x1;

    // / <summary>
    // / 垂直布局流，自下而上排列字符，并将每个字符向左旋转若干度。
    // / </summary>

    public static final int BOTTOM_TO_TOP = 0x2;

    // / <summary>
    // / 垂直布局流，自上而下排列字符，并将每个字符向右旋转若干度。
    // / </summary>

    public static final int TOP_TO_BOTTOM = 0x3;

    // / <summary>
    // / 水平表意布局流，使用带有背景基线的表意字符，并将拉丁文及其它类似字符以顺时针旋转 90 度的方式自上而下显示。
    // / </summary>

    public static final int HORIZONTAL_IDEOGRAPHIC = 0x4;

    // / <summary>
    // / 垂直布局流，自上而下地排列字符，并将每个字符旋转对应的角度，因此字符视图在页面上保持不动。
    // / </summary>

    public static final int VERTICAL = 0x5;

    /**
     * Number of constants; it matches the six-element array from getValues.
     */
    public static final int length = 6;

    /**
     * Private constructor: only the static members are used.
     */
    private LayoutFlow() {
    }

    // / <summary>
    // / 获取成员常量对应名
    // / </summary>

    public static String getName(final int layoutFlow) {
        // Any value outside 0 to 5 returns the unknown-value text instead of throwing.
        switch (layoutFlow) {
            case 0x0:
                return "HORIZONTAL";
            case 0x1:
                return "TOP_TO_BOTTOM_IDEOGRAPHIC";
            case 0x2:
                return "BOTTOM_TO_TOP";
            case 0x3:
                return "TOP_TO_BOTTOM";
            case 0x4:
                return "HORIZONTAL_IDEOGRAPHIC";
            case 0x5:
                return "VERTICAL";
            default:
                return "Unknown LayoutFlow value.";
        }
    }

    /**
     * Gives the mixed-case form, such as TopToBottomIdeographic, where getName gives
     * TOP_TO_BOTTOM_IDEOGRAPHIC; unknown values get the same fallback text.
     */
    public static String toString(final int layoutFlow) {
        switch (layoutFlow) {
            case 0x0:
                return "Horizontal";
            case 0x1:
                return "TopToBottomIdeographic";
            case 0x2:
                return "BottomToTop";
            case 0x3:
                return "TopToBottom";
            case 0x4:
                return "HorizontalIdeographic";
            case 0x5:
                return "Vertical";
            default:
                return "Unknown LayoutFlow value.";
        }
    }

    // / <summary>
    // / 将LayoutFlow的名称转换为int值
    // / </summary>

    public static int fromName(final String layoutFlowName) {
        // Exact, case-sensitive match on the getName form; a toString form, a lower-case name or
        // null throws IllegalArgumentException.
        if ("HORIZONTAL".equals(layoutFlowName)) {
            return 0x0;
        }
        if ("TOP_TO_BOTTOM_IDEOGRAPHIC".equals(layoutFlowName)) {
            return 0x1;
        }
        if ("BOTTOM_TO_TOP".equals(layoutFlowName)) {
            return 0x2;
        }
        if ("TOP_TO_BOTTOM".equals(layoutFlowName)) {
            return 0x3;
        }
        if ("HORIZONTAL_IDEOGRAPHIC".equals(layoutFlowName)) {
            return 0x4;
        }
        if ("VERTICAL".equals(layoutFlowName)) {
            return 0x5;
        }
        throw new IllegalArgumentException("Unknown LayoutFlow name.");
    }

    // / <summary>
    // / 获取LayoutFlow的成员常量值的数组
    // / </summary>

    public static int[] getValues() {
        // A fresh array on every call, in ascending value order.
        return new int[]{0x0, 0x1, 0x2, 0x3, 0x4, 0x5};
    }
}
