package com.drarorel.tika.asp.words.internal;

/**
 * {@link NodeList} 的列表。
 */
final class NodeListGroup extends NodeBase<NodeList> {
}
