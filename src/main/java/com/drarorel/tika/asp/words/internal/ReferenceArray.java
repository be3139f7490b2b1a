/*
 * Collects object reference labels in the order they are added and writes them as a PDF array.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

// 实现引用数组
final class ReferenceArray {

    // 写入编码实体到指定位置
    final void writeArray(PdfOutput stream) throws Exception {
        stream.write("[");
        // Each label is followed by a space, the last one included, and with no labels only the
        // brackets are written.
        for (int index = 0; index < references.size(); index++) {
            stream.write(references.get(index));
            stream.write(" ");
        }
        stream.write("]");
    }

    // 添加编码引用
    final void add(String label) {
        NodeUtils.addTo(references, label);
    }

    // 获取编码引用的个数
    final int getCount() {
        return references.size();
    }

    // 获取指定索引位置上的引用
    final String get(int index) {
        return references.get(index);
    }

    // 属性字段：PDF对象引用数组
    private ArrayList<String> references = new ArrayList<String>();

}
