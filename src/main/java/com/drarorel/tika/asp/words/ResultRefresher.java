package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * 执行结果改定工具
 */
final class ResultRefresher extends NodePairQueue {
	private CompareContext context;

	/**
	 * 创建一个执行结果改定工具
	 * @param context 执行改定的基准
	 */
	ResultRefresher(CompareContext context)
	{
		this.context = context;
	}

	/**
	 * 改定绝对位置制表符对象
	 * @param node1 改定前对象
	 * @param node2 改定后对象
	 * @throws java.lang.Exception 在改定的过程中出现异常
	 */
	@Override
	protected final void processPair(Node node1, Node node2) throws Exception {
		// Both nodes must be AbsolutePositionTab, or the casts throw ClassCastException.
		AbsolutePositionTab tab1 = (AbsolutePositionTab)node1, tab2 = (AbsolutePositionTab)node2;

		MessageFormatter.trace("\n{{AbsolutePositionTab}} '{0}' -> '{1}'", tab1, tab2);
		// The pair is always logged. The tab is replaced (the old one marked deleted, a copy of the
		// new one inserted) only when the alignment, leader or relative-to value differs.
		if (tab1.getAlignment() != tab2.getAlignment() ||
			tab1.getLeader() != tab2.getLeader() ||
			tab1.getRelativeTo() != tab2.getRelativeTo())
			NodeUtils.markReplaced(tab1, tab2, this.context);
	}
}
