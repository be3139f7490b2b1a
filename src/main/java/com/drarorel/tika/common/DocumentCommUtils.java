/*
 * Fills {{...}} tags in a Word template held in a CnkiDocument, sending each change to the table
 * helper for cells and to the text helper for body paragraphs, and lists the tags a template
 * contains. Watermarks take a round trip: the POI document becomes a Document, is watermarked,
 * saved to bytes and parsed back into the wrapper, replacing its document. Failures in reading the
 * image or in watermarking are printed, not thrown.
 */
package com.drarorel.tika.common;

import com.drarorel.tika.asp.words.Document;
import com.drarorel.tika.asp.words.ImageWatermarkOptions;
import com.drarorel.tika.asp.words.TextWatermarkOptions;
import com.drarorel.tika.ben.CnkiDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import com.drarorel.tika.table.DocumentTableUtilsImpl;
import com.drarorel.tika.txt.DocumentTextUtilsImpl;
import com.drarorel.tika.util.CnkiiDocumentUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * @Description: 具体的公共处理类
 */
public class DocumentCommUtils {
    //匹配两个花括号里的值
    public static String prom = "\\{\\{(.*?)\\}\\}";

    /**
     * 处理表格和正文全部替换 文本
     * @param cnkiDocument
     * @param placeholder
     * @param replacementText
     */
    public static void replacementTextAll(CnkiDocument cnkiDocument,String placeholder,String replacementText){
        //表格内的文本替换
        DocumentTableUtilsImpl.of().alternateText(cnkiDocument,placeholder,replacementText);
        //正文内的文本替换
        DocumentTextUtilsImpl.of().alternateText(cnkiDocument,placeholder,replacementText);
    }

    /**
     * 处理表格和正文 替换 选择框 如 打钩为 ☑ 不打钩为 □
     * @param cnkiDocument
     * @param placeholder 需要检测为勾选的文本
     * @param isSelect 是否勾选
     */
    public static void replacementCheckboxAll(CnkiDocument cnkiDocument,String placeholder,Boolean isSelect){
        //表格替换选择状态 默认 正文和表格检测的文本不存在交叉 逻辑上不存在
        DocumentTableUtilsImpl.replaceCheckboxPlaceholderInTables(cnkiDocument,placeholder,isSelect);
        //正文内的 选择框 替换
        if(isSelect){
            // Unboxing isSelect here means a null flag throws NullPointerException, unless the
            // tables call has already failed on it.
            DocumentTextUtilsImpl.of().alternateText(cnkiDocument, placeholder,"\u2611");//☑
        }else {
            DocumentTextUtilsImpl.of().alternateText(cnkiDocument, placeholder,"\u25A1"); //□
        }

    }
    /**
     * 处理表格和正文全部替换 图片
     * @param cnkiDocument
     * @param placeholder
     */
    public static void replacementImage(CnkiDocument cnkiDocument, String placeholder, InputStream imageInputStream, int width, int height){
        // The picture is held in memory once, so that every place of the tag, in cells and body, reads it whole.
        ByteArrayInputStream image;
        try {
            image = CnkiiDocumentUtil.convertToByteArrayInputStream(imageInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here means neither pass runs, so the document is left as it was.
            return;
        }
        // Tables go first, then body paragraphs, and both passes get the same stream object.
        DocumentTableUtilsImpl.of().replaceImagePlaceholder(cnkiDocument,placeholder,image,width,height);
        //正文内的替换
        DocumentTextUtilsImpl.of().replaceImagePlaceholder(cnkiDocument,placeholder,image,width,height);
    }

    /**
     * 获取模板里面 使用{{}} 生成标签
     * @param doc
     * @return
     */
    public static List<String> getWordTag(CnkiDocument doc){
        // DOTALL lets a tag span line breaks, and the lazy (.*?) stops at the first closing
        // braces, so the text "{{a}} {{b}}" gives two tags, not one.
        Pattern pattern = Pattern.compile(prom, Pattern.DOTALL);
        XWPFDocument document = doc.getDocument();
        List<String> tagList = new ArrayList<>();
        //每段的内容处理
        for(XWPFParagraph xWPFParagraph : document.getParagraphs()){
            if(xWPFParagraph.getText() == null) continue;
            // Matching on the paragraph's whole text, which POI joins across runs, finds a tag
            // even when the template splits it over several runs.
            Matcher matcher = pattern.matcher(xWPFParagraph.getText());
            while (matcher.find()) {
                // The match keeps its braces: "Name: {{name}}" adds "{{name}}". Repeats are kept,
                // one entry for each occurrence, with body tags listed before table tags.
                tagList.add(matcher.group(0));
            }
        }
        //在表格中
        List<XWPFTable> tables = document.getTables();
        // Each row, cell and cell paragraph of every table returned by getTables is scanned.
        for(XWPFTable table : tables){
            for(XWPFTableRow row : table.getRows()){
                for(XWPFTableCell cell : row.getTableCells()){
                    for(XWPFParagraph xWPFParagraph : cell.getParagraphs()){
                        if(xWPFParagraph.getText() == null) continue;
                        Matcher matcher = pattern.matcher(xWPFParagraph.getText());
                        while (matcher.find()) {
                            tagList.add(matcher.group(0));
                        }
                    }
                }

            }
        }
        return tagList;
    }

    /**
     * 添加水印 文字
     */
    public static void AddWatermarkTxt(CnkiDocument cnkiDocument, String WaterContent, int FontSize, String FontFamily, Color aspColor){
        Document doc;
        try {
            // If this returns null, the next call throws, the exception is printed, and the
            // wrapper keeps its old document.
            doc = CnkiDocument.getAspDoc(cnkiDocument);
            TextWatermarkOptions wmOptions = new TextWatermarkOptions();
            wmOptions.setFontSize(FontSize);//文字大小
            wmOptions.setFontFamily(FontFamily);//字体
            wmOptions.setColor(aspColor);
            // Rotation and semi-transparency are fixed here; only the text, size, font and colour
            // come from the caller.
            wmOptions.setLayout(315);//水印旋转角度
            wmOptions.isSemitrasparent(true);//水印半透明
            doc.getWatermark().setText(WaterContent,wmOptions);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The saved bytes replace the wrapper's document, so a document taken earlier from
            // getDocument no longer reflects the wrapper.
            doc.save(outputStream,20);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputStream.toByteArray());
            cnkiDocument.setDoc(byteArrayInputStream);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 添加水印 图片
     */
    public static void AddWatermarkImage(CnkiDocument cnkiDocument, File file){
        Document doc;
        try {
            doc = CnkiDocument.getAspDoc(cnkiDocument);
            ImageWatermarkOptions imgWatermarkOptions = new ImageWatermarkOptions();
            imgWatermarkOptions.isWashout(false);
            // ImageIO.read returns null for a format it cannot decode, and that null is handed to
            // setImage as is.
            BufferedImage docImg = ImageIO.read(file);
            doc.getWatermark().setImage(docImg,imgWatermarkOptions);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            doc.save(outputStream,20);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputStream.toByteArray());
            cnkiDocument.setDoc(byteArrayInputStream);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 替换自定义标签
     * @param doc
     * @param placeholder
     * @param txtHtml
     */
    public static void replaceCustomTagHtml(CnkiDocument doc,String placeholder,String txtHtml){
        // Unlike the other replacements, only the text helper is called here, with no table pass.
        DocumentTextUtilsImpl.of().replaceCustomTagHtml(doc,placeholder,txtHtml);
    }
}
