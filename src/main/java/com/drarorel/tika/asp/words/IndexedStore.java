/*
 * Reads and writes ConnectorRule values by int index.
 */
package com.drarorel.tika.asp.words;

/**
 * 按索引存储和获取元素。
 */
interface IndexedStore {
    ConnectorRule get(int index);

    void put(int index, ConnectorRule value);
}
