package com.drarorel.tika.asp.words;

import java.util.regex.Pattern;

/**
 * A view over a single node. Every operation acts on that node and its descendants.
 */
public class Range
{
	// Creates a range over the given node.
	Range(Node node)
	{
		mNode = node;

		DocumentBase doc = node.getDocument();

		if (doc != null)
		{
			doc.getModificationCount();
		}
	}

	// Get the text of this range.
	public String getText()
	{
		return mNode.getText();
	}

	// Provides access to the form fields located in this range.
	public FormFieldCollection getFormFields()
	{
		// Created on first use and cached, so repeated calls on this range return the same
		// collection object.
		if (mFormFieldCollection == null)
			mFormFieldCollection = new FormFieldCollection(mNode);

		return mFormFieldCollection;
	}

	// Provides access to the bookmarks located in this range.
	public BookmarkCollection getBookmarks()
	{
		if (mBookmarkCollection == null)
			mBookmarkCollection = new BookmarkCollection(mNode);

		return mBookmarkCollection;
	}

	// Provides access to the fields located in this range.
	public FieldCollection getFields()
	{
		if (mFieldCollection == null)
			mFieldCollection = new FieldCollection(mNode);

		return mFieldCollection;
	}

	// Deletes the children of this range's node and removes the node from its parent.
	public void delete()
	{
		// Only composite nodes have children to clear.
		if (mNode.isComposite())
			((CompositeNode)mNode).removeAllChildren();

		// A node with no parent is emptied of its children but stays where it is.
		if (mNode.getParentNode() != null)
			mNode.getParentNode().removeChild(mNode);
	}

	// 替换文档中的指定字符串.
	public int replace(String findReplace, String replace) throws Exception
	{
		// Each call builds a fresh default FindReplaceOptions.
		return replace(findReplace, replace, new FindReplaceOptions());
	}

	/// <summary>
	/// Replaces all occurrences of the specified regular expression with the specified string
	/// using default replacement options.
	/// </summary>
	private int replaceWithPattern(com.drarorel.tika.asp.words.internal.RegexPattern findRegex, String replaceString) throws Exception
	{
		return replaceWithOptions(findRegex, replaceString, new FindReplaceOptions());
	}

	// 使用正则表达式替换出现的文本.
	public int replace(Pattern findRegex, String replaceString) throws Exception
	{
		return replaceWithPattern(com.drarorel.tika.asp.words.internal.RegexPattern.fromPattern(findRegex), replaceString);
	}

	// 使用指定替换的选项。
	public int replace(String findReplace, String replace, FindReplaceOptions options) throws Exception
	{
		// Legacy mode passes on only the match-case and whole-word flags. The other options are
		// not used on this path.
		if (options.getLegacyMode())
		{
			FindReplacer replacer = new FindReplacer(mNode, findReplace, replace, options.getMatchCase(),
					options.getFindWholeWordsOnly());

			return replacer.replaceAll();
		}
		else
		{
			ReplaceVisitor replaceVisitor = new ReplaceVisitor(mNode, findReplace, replace, options);

			return replaceVisitor.replaceAll();
		}
	}

	/**
	 * Replaces all occurrences of the specified regular expression with the specified string using the given replacement options.
	 * 
	 * @throws Exception 
	 */
	final int replaceWithOptions(com.drarorel.tika.asp.words.internal.RegexPattern findRegex, String replaceString,
			FindReplaceOptions options) throws Exception
	{
		if (options.getLegacyMode())
		{
			// The legacy regex path reduces the direction to a forward flag and does not pass the
			// match-case or whole-word settings.
			FindReplacer replacer = new FindReplacer(mNode, findRegex, replaceString,
					options.getReplacingCallback(), options.getDirection() == FindReplaceDirection.FORWARD);

			return replacer.replaceAll();
		}
		else
		{
			// The non-legacy path hands the whole options object to the visitor.
			ReplaceVisitor replaceVisitor = new ReplaceVisitor(mNode, findRegex, replaceString, options);

			return replaceVisitor.replaceAll();
		}
	}

	/**
	 * 使用指定替换的选项替换与指定的正则表达式相匹配的文本.
	 * 
	 * @param findRegex 要搜索的正则表达式.
	 * @param replaceString 要替换匹配项的字符串.
	 * @throws Exception 
	 */
	public int replace(Pattern findRegex, String replaceString, FindReplaceOptions options) throws Exception
	{
		return replaceWithOptions(com.drarorel.tika.asp.words.internal.RegexPattern.fromPattern(findRegex), replaceString, options);
	}

	/**
	 * 更新范围内的字段。
	 * @throws Exception 
	 */
	public void updateFields() throws Exception
	{
		FieldUpdater.updateNode(mNode);
	}

	/**
	 * 将字段从Range中移除，并且不保存它们的结果.
	 * @throws Exception 
	 */
	public void unlinkFields() throws Exception
	{
		FieldUnlinker.unlinkNodeFields(mNode);
	}

	/**
	 * Normalizes the field types of all fields in this range.
	 */
	public void normalizeFieldTypes()
	{
		for (Field field : FieldMatchingVisitor.collectAllFields(mNode))
			field.normalizeFieldTypes();
	}

	/// <summary>
	/// Creates a new document that contains a copy of the range.
	/// </summary>
	public Document toDocument() throws Exception
	{
		return NodeUtils.toDocument(this);
	}

	/// <summary>
	/// Not intended to be used by a user. Internal.
	/// </summary>
	final Node getNode()
	{
		return mNode;
	}

	private Node mNode;

	private FormFieldCollection mFormFieldCollection;
	private BookmarkCollection mBookmarkCollection;
	private FieldCollection mFieldCollection;
}
