/*
 * Wraps either a POI Word document or a spreadsheet workbook, each built from a file stream, and
 * can turn the Word document into the Document type of the words package by writing it to memory
 * and parsing it back. Each constructor sets only one of the two fields, so the other stays null;
 * write, getAspDoc and setDoc act on the Word document only.
 */
package com.drarorel.tika.ben;

import com.drarorel.tika.asp.words.Document;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 文件 和 工作簿 对象封装
 */
public class CnkiDocument {
    XWPFDocument document;
    Workbook workbook;
    public Workbook getWorkbook() {
        return workbook;
    }
    public CnkiDocument(XWPFDocument document){
        this.document = document;
    }
    public CnkiDocument(Workbook workbook){
        this.workbook = workbook;
    }
    public void write(FileOutputStream fos) throws IOException {
        document.write(fos);
    }
    /**
     * The POI document is written to a byte buffer and those bytes are parsed as a Document. A
     * parse failure is printed and yields null, so callers must check the result; a wrapper built
     * from a workbook has no document and fails before the try.
     */
    public static Document getAspDoc(CnkiDocument cnkiDocument) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XWPFDocument XWPFdocument = cnkiDocument.getDocument();
        XWPFdocument.write(bos);
        InputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
        try {
            return new Document(inputStream);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            bos.close();
        }
    }
    public static CnkiDocument getDoc(FileInputStream fis) throws IOException {
        return new CnkiDocument(new XWPFDocument(fis));
    }
    public static CnkiDocument createWorkbook(FileInputStream fis) throws IOException {
        return new CnkiDocument(new XSSFWorkbook(fis));
    }
    /**
     * Replaces the held document with one parsed from the stream; if parsing throws, the old
     * document stays.
     */
    public void setDoc(ByteArrayInputStream fis) throws IOException {
        this.document = new XWPFDocument(fis);
    }
    public XWPFDocument getDocument() {
        return document;
    }
    public void setDocument(XWPFDocument document) {
        this.document = document;
    }

}
