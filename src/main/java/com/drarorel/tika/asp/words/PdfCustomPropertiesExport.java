/*
 * Maps the ways custom document properties can be exported to PDF to int constants 0 to 2. getName
 * returns the constant's identifier, which fromName turns back into the value. toString gives a
 * capitalised display form instead. getValues and length cover the same three modes.
 */
package com.drarorel.tika.asp.words;

/// <summary>
/// 指定导出文档属性的组件的值，用于保存到pdf.
/// </summary>
public final class PdfCustomPropertiesExport {
    private PdfCustomPropertiesExport() {
    }

    /// <summary>
    /// 没有自定义属性导出
    /// </summary>
    public static final int NONE = 0;

    /// <summary>
    /// 自定义文档属性以类型转换为String在存储在PDF中。
    /// </summary>
    public static final int STANDARD = 1;

    /// <summary>
    /// 自定义属性导出为元数据
    /// </summary>
    public static final int METADATA = 2;

    /**
     * This is the number of modes, matching the size of the getValues array.
     */
    public static final int length = 3;

    public static String getName(int pdfCustomPropertiesExport) {
        switch (pdfCustomPropertiesExport) {
            case NONE:
                return "NONE";
            case STANDARD:
                return "STANDARD";
            case METADATA:
                return "METADATA";
            default:
                // An unrecognised value gets this message text rather than an exception.
                return "Unknown PdfCustomPropertiesExport value.";
        }
    }

    public static String toString(int pdfCustomPropertiesExport) {
        switch (pdfCustomPropertiesExport) {
            case NONE:
                return "None";
            case STANDARD:
                return "Standard";
            case METADATA:
                return "Metadata";
            default:
                return "Unknown PdfCustomPropertiesExport value.";
        }
    }

    /**
     * The name must match an identifier exactly; "None" or null falls through to the exception.
     */
    public static int fromName(String pdfCustomPropertiesExportName) {
        if ("NONE".equals(pdfCustomPropertiesExportName))
            return NONE;
        if ("STANDARD".equals(pdfCustomPropertiesExportName))
            return STANDARD;
        if ("METADATA".equals(pdfCustomPropertiesExportName))
            return METADATA;

        throw new IllegalArgumentException("Unknown PdfCustomPropertiesExport name.");
    }

    public static int[] getValues() {
        // The array is created on each call, so changing it leaves the constants untouched.
        return new int[]{
                NONE,
                STANDARD,
                METADATA
        };
    }
}
