package com.drarorel.tika.asp.words;

/**
 * 如果实现，将接收文档中各个节点改变的通知。
 */
public interface INodeChangingCallback {
    /**
     * 在节点被插入文档之前调用。
     */
    void nodeInserting(NodeChangingArgs args) throws Exception;

    /**
     * 在节点被插入文档之后调用。
     */
    void nodeInserted(NodeChangingArgs args) throws Exception;

    /**
     * 在节点从文档中被删除之前调用。
     */
    void nodeRemoving(NodeChangingArgs args) throws Exception;

    /**
     * 在节点从文档中被删除之后调用。
     */
    void nodeRemoved(NodeChangingArgs args) throws Exception;
}
