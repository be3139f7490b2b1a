package com.drarorel.tika.asp.words;

/**
 * 按索引存储和获取元素。
 */
interface IndexedStore {
    Bounds2 get(int index);

    void put(int index, Bounds2 value);
}
