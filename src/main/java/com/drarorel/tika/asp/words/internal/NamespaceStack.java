/*
 * Keeps the prefix-to-URI bindings in scope while XML is read, in a growable array of entries
 * whose top index moves with declarations and context pops. Callers bracket each element with
 * pushContext and popContext and declare or undeclare prefixes in between. Each entry records the
 * depth it was declared at and the index of the earlier binding of its prefix, so popping drops a
 * whole level and lookups scan from the top to find the innermost binding. Strings pass through
 * the StringInterner so the first search pass can compare references.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表示一个栈结构，该结构用于管理解析 XML 时收集到的名字空间声明。
 */
public final class NamespaceStack
		implements Iterable<String> {
	// 表示一个具有名字空间的 XML 解析器栈层次数量
	private int depth;
	private String xmlPrefix;
	private String xmlnsPrefix;
	private StringInterner interner;

	// 用于维护名字空间解析器栈层次信息的结构
	static final class Entry {
		public String prefix;
		public String uri;
		public int depth;
		/**
		 * Index of the entry this one shadows for the same prefix, or -1; undeclarePrefix follows
		 * this chain.
		 */
		public int previous;

		// 初始化 Entry 类的新实例。
		private Entry() {
		}

		// 设置该项的值。
		// <param name="prefix">Prefix</param>
		// <param name="uri">Namespace URI</param>
		// <param name="depth">栈层次</param>
		// <param name="previous">前一项</param>
		public final void init(String prefix, String uri, int depth, int previous) {
			this.prefix = prefix;
			this.uri = uri;
			this.depth = depth;
			this.previous = previous;
		}
	}

	// 获取与 Namespace URI 相关联的 Prefix。
	// <param name="uri">Namespace URI</param>
	// <returns>Prefix</returns>
	public final String lookupPrefix(String uri) {
		for (int top = this.top; top >= 0; top--) {
			// 获取名字空间 URI
			if (MessageFormatter.areEqual(this.entries[top].uri, uri)) {
				// 获取 Prefix
				String prefix = this.entries[top].prefix;
				// Skips a shadowed binding: if a was bound to u1 and then rebound to u2,
				// lookupPrefix(u1) finds the old entry but getUri(a) gives u2, so the result is
				// null.
				if (MessageFormatter.areEqual(getUri(prefix), uri)) {
					return prefix;
				}
			}
		}
		return null;
	}

	// 获取默认的 Namespace URI。
	public final String getDefaultUri() {
		String uri;
		return (uri = getUri(MessageFormatter.EMPTY)) != null ? uri : MessageFormatter.EMPTY;
	}

	// 获取与 Prefix 相关联的 Namespace URI。
	// <param name="prefix">Prefix</param>
	// <returns>Namespace URI</returns>
	public final String getUri(String prefix) {
		int index;
		if ((index = findIndex(prefix)) == -1) {
			return null;
		}
		return this.entries[index].uri;
	}

	@Override
	public final Iterator<String> iterator() {
		// Holds prefixes with a live URI, from bottom to top; the map keeps a prefix declared at
		// several levels only once, at its first position.
		LinkedHashMap localLinkedHashMap = new LinkedHashMap(this.top + 1);
		for (int i = 0; i <= this.top; i++) {
			if (this.entries[i].uri != null) {
				localLinkedHashMap.put(this.entries[i].prefix, this.entries[i].prefix);
			}
		}
		return localLinkedHashMap.keySet().iterator();
	}

	private int top = 0;

	/**
	 * Searches downward for the innermost entry of the prefix whose URI is not null, trying
	 * reference equality first and value equality second.
	 */
	private int findIndex(String prefix) {
		for (int i = this.top; i >= 0; i--) {
			if ((this.entries[i].prefix == prefix) && (this.entries[i].uri != null)) {
				return i;
			}
		}
		for (int i = this.top; i >= 0; i--) {
			if ((MessageFormatter.areEqual(this.entries[i].prefix, prefix)) && (this.entries[i].uri != null)) {
				return i;
			}
		}
		return -1;
	}

	// 取消声明 prefix 和 uri。
	// <param name="prefix">Namespace Prefix</param>
	// <param name="uri">Namespace URI</param>
	public final void undeclarePrefix(String prefix, String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri");
		}
		int index = findIndex(prefix);
		while (index != -1) {
			// Only bindings made at the current depth are cleared, and the URI is set to null
			// rather than the entry removed, which hides the entry from findIndex.
			if ((MessageFormatter.areEqual(this.entries[index].uri, uri)) && (this.entries[index].depth == this.depth)) {
				this.entries[index].uri = null;
			}
			index = this.entries[index].previous;
		}
	}

	// 进入新的栈层次。
	public final void pushContext() {
		this.depth += 1;
	}

	// 弹出当前栈层次。
	// <returns>如果已经弹出，则返回 true；如果已处于最底层，则返回 false。</returns>
	public final boolean popContext() {
		int top = this.top;
		// Depth 1 is the outermost level; the built-in bindings sit below it at depths -1 and 0,
		// so the loop never removes them.
		if (this.depth == 1) {
			return false;
		}
		while (this.entries[top].depth == this.depth) {
			top--;
		}
		this.top = top;
		this.depth -= 1;

		return true;
	}

	// 将 prefix 声明成 uri。
	// <param name="prefix">Namespace Prefix</param>
	// <param name="uri">Namespace URI</param>
	public final void declarePrefix(String prefix, String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri");
		}
		if (prefix == null) {
			throw new IllegalArgumentException("prefix");
		}
		String internedPrefix = this.interner.intern(prefix);
		String internedUri = this.interner.intern(uri);
		int index = -1;
		// Redeclaring a prefix at the same depth overwrites its URI in place instead of pushing a
		// shadowing entry.
		if ((index = findIndex(internedPrefix)) != -1) {
			if (this.entries[index].depth == this.depth) {
				this.entries[index].uri = internedUri;
				return;
			}
		}
		if (this.top == -1 + this.entries.length) {
			Entry[] tempEntries = new Entry[this.entries.length * 2];
			ArrayUtil.copy(this.entries, 0, tempEntries, 0, this.entries.length);
			this.entries = tempEntries;
		}
		// Entry objects above top are left behind by popContext and reused here; the index of any
		// outer binding found above becomes previous.
		this.entries[(++this.top)] = (this.entries[this.top] == null ? new Entry() : this.entries[this.top]);
		this.entries[this.top].init(internedPrefix, internedUri, this.depth, index);
	}

	private Entry[] entries;

	// 初始化 NamespaceStack 类的新实例。
	// <param name="interner">String interner</param>
	public NamespaceStack(StringInterner interner) {
		this.interner = interner;
		this.xmlPrefix = this.interner.intern("xml");
		this.xmlnsPrefix = this.interner.intern("xmlns");
		this.entries = new Entry[8];
		Entry tempEntry0;
		this.entries[0] = (tempEntry0 = new Entry());
		Entry tempEntry1;
		this.entries[1] = (tempEntry1 = new Entry());
		Entry tempEntry2;
		this.entries[2] = (tempEntry2 = new Entry());
		String empty = this.interner.intern(MessageFormatter.EMPTY);
		tempEntry0.init(empty, empty, -1, -1);
		tempEntry1.init(this.xmlnsPrefix, this.interner.intern("http://www.w3.org/2000/xmlns/"), -1, -1);
		tempEntry2.init(this.xmlPrefix, this.interner.intern("http://www.w3.org/XML/1998/namespace"), 0, -1);
		this.top = 2;
		// Starting at depth 1 makes popContext refuse to pop past the built-in entries.
		this.depth = 1;
	}
}
