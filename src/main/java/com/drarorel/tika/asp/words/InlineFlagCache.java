/*
 * Memoizes the result of isDeletedOrHidden for each inline node in a HashMap, so each node is
 * evaluated at most once for the cache's lifetime; the class never removes entries.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * 缓存文档中内联元素（Inline）的标记状态，避免重复计算
 *
 */

final class InlineFlagCache {
	/**
     * 判断指定的内联文档元素是否处于标记状态，结果会被缓存
     *
     * @param inline 需要判断的内联文档元素
     * @return 标记状态
     */
	final boolean isFlagged(Inline inline) 
    {
        // Uses containsKey rather than a null check on get, so a cached false still counts as a
        // hit.
        if (this.flagCache.containsKey(inline)) {
            return NodeUtils.toBoolean(this.flagCache.get(inline));
        }
        final boolean isFlagged = inline.isDeletedOrHidden();
        this.flagCache.put(inline, NodeUtils.boxBoolean(isFlagged));
        return isFlagged;
    }
    
    private java.util.HashMap<Node, Boolean> flagCache = new java.util.HashMap<Node, Boolean>();
	
}
