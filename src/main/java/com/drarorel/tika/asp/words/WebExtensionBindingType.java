/*
 * Holds the binding types as int constants and converts between values and names in both
 * directions; DEFAULT reuses MATRIX's value 0, so both switches label 0 with both names.
 */
package com.drarorel.tika.asp.words;

/**
 定义Office应用程序内容与web扩展之间的数据绑定类型
 */
public final class WebExtensionBindingType {
    private WebExtensionBindingType() {
    }

    /*
    Binds to Excel document matrix
    */
    public static final int MATRIX = 0;

    /*
    Binds to Word document table
    */
    public final static int TABLE = 1;

    /*
    Binds to Word document text
    */
    public final static int TEXT = 2;

    public final static int DEFAULT = MATRIX;

    public final static int length = 4; //can be used to iterate through "enum"

    public static String getName(int webExtensionBindingType) {
        switch (webExtensionBindingType) {
            case 0:
                return "MATRIX | DEFAULT";
            case 1:
                return "TABLE";
            case 2:
                return "TEXT";
            default:
                return "Unknown WebExtensionBindingType value.";
        }
    }

    public static String toString(int webExtensionBindingType) {
        switch (webExtensionBindingType) {
            case 0:
                return "Matrix | Default";
            case 1:
                return "Table";
            case 2:
                return "Text";
            default:
                return "Unknown WebExtensionBindingType value.";
        }
    }

    /**
     * Matching is exact and case-sensitive; "DEFAULT" also yields 0, while null or any other text,
     * such as "Table", falls through to the exception.
     */
    public static int fromName(String webExtensionBindingTypeName) {

        if ("MATRIX".equals(webExtensionBindingTypeName)) {
            return 0;
        }

        if ("TABLE".equals(webExtensionBindingTypeName)) {
            return 1;
        }

        if ("TEXT".equals(webExtensionBindingTypeName)) {
            return 2;
        }

        if ("DEFAULT".equals(webExtensionBindingTypeName)) {
            return 0;
        }

        throw new IllegalArgumentException("Unknown WebExtensionBindingType name.");
    }

    /**
     * A new array is built on each call, and 0 appears twice, once for MATRIX and once for
     * DEFAULT, so there are four entries for three distinct values.
     */
    public static int[] getValues() {
        return new int[]{MATRIX, TABLE, TEXT, DEFAULT};
    }
}
