/*
 * Fills tags in a Word document held by a CnkiDocument: text tags and image tags through Apache
 * POI paragraphs, and HTML tags through a second document model that is saved back into the
 * wrapper. The text and image methods edit the POI paragraphs in place and pass each matching run
 * to CnkiiDocumentUtil. The HTML method works on a converted document and replaces the wrapper's
 * content only once saving succeeds. Each method prints and swallows its exceptions rather than
 * throwing them.
 */
package com.drarorel.tika.txt;

import com.drarorel.tika.asp.words.Document;
import com.drarorel.tika.asp.words.NodeCollection;
import com.drarorel.tika.asp.words.NodeType;
import com.drarorel.tika.asp.words.Paragraph;
import com.drarorel.tika.ben.CnkiDocument;
import com.drarorel.tika.common.CommonInterface;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import com.drarorel.tika.util.CnkiiDocumentUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DocumentTextUtilsImpl implements CommonInterface {
    /**
     * Returns a new instance on each call; the class has no fields, so any instance behaves the
     * same.
     */
    public static DocumentTextUtilsImpl of() {
        return new DocumentTextUtilsImpl();
    }

    /*
    * 根据对象doc 替换字符串为指定的replaceString 宋体、10.5号
    * */
    @Override
    public void alternateText(CnkiDocument doc, String find, String replaceString) {
        // Only body paragraphs from getParagraphs are visited, and in each of them only the first
        // run whose first text holds the tag is replaced, set in 宋体 at 10.5 points.
        List<XWPFParagraph> xwpfParagraphs = doc.getDocument().getParagraphs();

        for (XWPFParagraph para : xwpfParagraphs) {
            CnkiiDocumentUtil.replaceCheckboxPlaceholder(para, find, replaceString, "宋体", 10.5);
        }
    }

    /**
     * Works like the overload above, but the caller picks the font face and size.
     */
    @Override
    public void alternateText(CnkiDocument doc, String find, String replaceString, String FontFace, double fontSize) {
        List<XWPFParagraph> xwpfParagraphs = doc.getDocument().getParagraphs();

        for (XWPFParagraph para : xwpfParagraphs) {
            CnkiiDocumentUtil.replaceCheckboxPlaceholder(para, find, replaceString, FontFace, fontSize);
        }
    }

    @Override
    public void replaceImagePlaceholder(CnkiDocument doc, String find, InputStream replace, int width, int height) {
        List<XWPFParagraph> xwpfParagraphs = doc.getDocument().getParagraphs();
        try {
            // A file or network stream is held in memory once, so that every place of the tag reads it whole.
            if (!(replace instanceof ByteArrayInputStream)) replace = CnkiiDocumentUtil.convertToByteArrayInputStream(replace);
        } catch (IOException e) {
            // If the stream cannot be read, no paragraph is changed.
            e.printStackTrace();
            return;
        }
        for (XWPFParagraph para : xwpfParagraphs) {
            for (XWPFRun run : para.getRuns()) {
                String text = run.getText(0);
                // In each paragraph the tag is cut from the first run that holds it and the
                // picture goes into that run. The break stops there even when adding fails, so
                // later runs in the same paragraph keep their tags.
                if (text != null && text.contains(find)) {
                    try {
                        run.setText(text.replace(find, ""), 0);
                        // The picture is always added as PNG with an empty file name; width and
                        // height are in centimetres and converted by cmToEmu.
                        CnkiiDocumentUtil.addPicture(run, replace, XWPFDocument.PICTURE_TYPE_PNG, "", width, height);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

    }

    public void replaceCustomTagHtml(CnkiDocument doc, String find, String txtHtml) {
        try{
            Document document = CnkiDocument.getAspDoc(doc);
            String htmlContentForPeking = txtHtml;
            NodeCollection<Paragraph> paragraphs = document.getChildNodes(NodeType.PARAGRAPH, true);

            // 遍历段落，替换自定义标签为 HTML 内容
            for (Paragraph paragraph : paragraphs) {
                // A paragraph is passed on only when its text contains the tag; the later run
                // search also needs the whole tag inside a single run.
                String paragraphText = paragraph.toString(70);
                // 检查段落内容是否包含自定义标签
                if (paragraphText.contains(find)) {
                    CnkiiDocumentUtil.replaceCustomTagInParagraph(paragraph, find, htmlContentForPeking);
                }
            }

            // 将更新后的 Document 重新转换为 InputStream 写回 doc
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The saved bytes replace the wrapper's document. If anything above throws, setDoc is
            // never reached and doc keeps its old content.
            document.save(outputStream, 20);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputStream.toByteArray());
            doc.setDoc(byteArrayInputStream);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
