/*
 * Holds a list of composite nodes and returns that same list object, so callers change it
 * directly.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

class ContainerNodeList extends ElementHolder {
    /**
     * 返回保存的节点列表。
     */
    ArrayList<CompositeNode> getChildNodes() {
        return mChildren;
    }

    private ArrayList<CompositeNode> mChildren = new ArrayList<>();
}
