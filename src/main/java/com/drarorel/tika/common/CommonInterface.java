package com.drarorel.tika.common;

import com.drarorel.tika.ben.CnkiDocument;

import java.io.InputStream;

/**
 * @Description: 公共接口定义
 */
public interface CommonInterface {
    //图片替换
    public void replaceImagePlaceholder(CnkiDocument cnkiDocument, String placeholder, InputStream imageInputStream, int width, int height);
    //文本替换
    public void alternateText(CnkiDocument cnkiDocument, String placeholder, String replacementText);
    //文本替换
    public void alternateText(CnkiDocument cnkiDocument, String placeholder, String replacementText, String fontFamily, double fontSize);
}
