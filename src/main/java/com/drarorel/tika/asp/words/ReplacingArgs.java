package com.drarorel.tika.asp.words;

import java.util.regex.Matcher;

/**
 * Provides data for the {@link IReplacingCallback#replacing(ReplacingArgs)} method.
 *  
 */
public class ReplacingArgs
{
	/**
	 * Creates a new instance of the class. Open internal so the clients cannot create it.
	 */
	ReplacingArgs(com.drarorel.tika.asp.words.internal.RegexMatcher match, Node matchNode, int matchOffset,
			String replacement)
	{
		// The constructor does not check for null, so the replacement may be null until it is set.
		mMatchState = match;
		mMatchNode = matchNode;
		mMatchOffset = matchOffset;
		mReplacement = replacement;
	}

	/**
	 * Not a part of API/SDK. Internal.
	 */
	final com.drarorel.tika.asp.words.internal.RegexMatcher getMatchState()
	{
		return mMatchState;
	}

	/**
	 * 提供访问用于搜索的.{@link Matcher}.
	 * 
	 * @return 返回被传递的正则表达式搜索的{@link Matcher}实例.
	 *  
	 */
	public Matcher getMatch()
	{
		// Converts the internal match state into a java.util.regex.Matcher for callers.
		return com.drarorel.tika.asp.words.internal.RegexMatcher.matcherOf(mMatchState);
	}

	/**
	 * 在其中找到{@link ReplacingArgs#getMatch()}属性所返回的值的节点.
	 *  
	 */
	public Node getMatchNode()
	{
		return mMatchNode;
	}

	/**
	 * 在节点中找到匹配的偏移量. 偏移量是文本中匹配出现的字符位置.
	 * 
	 * @return 在{@link ReplacingArgs#getMatchNode()}中匹配的偏移量.
	 *  
	 */
	public int getMatchOffset()
	{
		return mMatchOffset;
	}

	/**
	 * 获取或设置要执行替换的字符串.
	 * 
	 * @return 返回要在替换中使用的字符串.
	 *  
	 */
	public String getReplacement()
	{
		return mReplacement;
	}

	public void setReplacement(String value)
	{
		// Null is rejected here, unlike in the constructor.
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");

		mReplacement = value;
	}

	/**
	 * 获取在Replacement属性中当前替换应用的组的索引.
	 * 
	 * @return 返回组索引.
	 *  
	 */
	public int getGroupIndex()
	{
		return mGroupIndex;
	}

	public void setGroupIndex(int value)
	{
		// Stored without checking it against the match's group count. The value is 0 until set.
		mGroupIndex = value;
	}

	private com.drarorel.tika.asp.words.internal.RegexMatcher mMatchState;
	private Node mMatchNode;
	private int mMatchOffset;
	private String mReplacement;
	private int mGroupIndex;
}
