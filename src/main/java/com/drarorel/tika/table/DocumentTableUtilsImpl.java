/*
 * Replaces placeholder text and image tags inside the paragraphs of every cell of every table that
 * the wrapped POI document body lists. The text and checkbox paths both pass each cell paragraph
 * to CnkiiDocumentUtil.replaceCheckboxPlaceholder. The image path buffers the stream once and then
 * rewrites matching runs itself. Each public path first calls cellParagraphs, which flattens
 * tables, rows and cells into one list in document order.
 */
package com.drarorel.tika.table;

import com.drarorel.tika.ben.CnkiDocument;
import com.drarorel.tika.common.CommonInterface;
import com.drarorel.tika.util.CnkiiDocumentUtil;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 表格内的替换, 与正文的 DocumentTextUtilsImpl 相同, 作用于每个表格每个单元格的段落
 */
public class DocumentTableUtilsImpl implements CommonInterface {
    /**
     * Every call returns a new instance; the class keeps no state.
     */
    public static DocumentTableUtilsImpl of() {
        return new DocumentTableUtilsImpl();
    }

    /**
     * 表格内的 选择框 替换 如 打钩为 ☑ 不打钩为 □
     */
    public static void replaceCheckboxPlaceholderInTables(CnkiDocument doc, String find, Boolean isSelect) {
        // A true flag writes U+2611 and a false flag writes U+25A1. A null Boolean throws on
        // unboxing before any paragraph is touched.
        of().alternateText(doc, find, isSelect ? "\u2611" : "\u25A1");
    }

    /*
     * 根据对象doc 替换表格内的字符串为指定的replaceString 宋体、10.5号
     * */
    @Override
    public void alternateText(CnkiDocument doc, String find, String replaceString) {
        alternateText(doc, find, replaceString, "宋体", 10.5);
    }

    /**
     * Uses the same per-paragraph helper as checkbox replacement, passing the caller's font face
     * and size with the replacement text.
     */
    @Override
    public void alternateText(CnkiDocument doc, String find, String replaceString, String FontFace, double fontSize) {
        // The paragraph list is collected in full before the first replacement, so only paragraphs
        // that existed in the cells at the start are visited.
        for (XWPFParagraph para : cellParagraphs(doc)) {
            CnkiiDocumentUtil.replaceCheckboxPlaceholder(para, find, replaceString, FontFace, fontSize);
        }
    }

    @Override
    public void replaceImagePlaceholder(CnkiDocument doc, String find, InputStream replace, int width, int height) {
        // If reading the stream into memory fails, the stack trace is printed and the method
        // returns without changing any cell.
        try {
            // A file or network stream is held in memory once, so that every place of the tag reads it whole.
            if (!(replace instanceof ByteArrayInputStream)) replace = CnkiiDocumentUtil.convertToByteArrayInputStream(replace);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (XWPFParagraph para : cellParagraphs(doc)) {
            // Only the first text element of each run (position 0) is searched. A tag split across
            // two runs is not found.
            for (XWPFRun run : para.getRuns()) {
                String text = run.getText(0);
                if (text != null && text.contains(find)) {
                    // Every occurrence of the tag in that text element is removed, but only one
                    // PNG picture is added, at the given width and height, with an empty name.
                    run.setText(text.replace(find, ""), 0);
                    CnkiiDocumentUtil.addPicture(run, replace, XWPFDocument.PICTURE_TYPE_PNG, "", width, height);
                    // The search stops at the first matching run, so a paragraph receives at most
                    // one picture even when later runs also hold the tag.
                    break;
                }
            }
        }
    }

    // 所有表格所有单元格的段落
    private static List<XWPFParagraph> cellParagraphs(CnkiDocument doc) {
        // Paragraphs are appended table by table, then row by row, then cell by cell, which sets
        // the order in which replacements run.
        List<XWPFParagraph> paragraphs = new ArrayList<>();
        for (XWPFTable table : doc.getDocument().getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    paragraphs.addAll(cell.getParagraphs());
                }
            }
        }
        return paragraphs;
    }
}
