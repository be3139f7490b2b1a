package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Represents a sub document in a Microsoft Word document.
 *
 */
public class SubDocument extends Node
{
	/// <summary>
	/// Create a new SubDocument object.
	/// </summary>
	/// <param name="doc">The owner document.</param>
	/// <param name="fileName">The source file name of the sub document.</param>
	SubDocument(DocumentBase doc, String fileName)
	{
		super(doc);
		// The file name is checked for null here. The setter is private and called only from this
		// constructor, so the name never changes afterwards.
		setFileName(fileName);
	}
	
	/// <summary>
	/// Returns the name of the file containing the subdocument.
	/// </summary>
	final String getFileName()
	{ 
		return fileName; 
	}
	
	/// <summary>
	/// Validates and sets the name of the file containing the subdocument.
	/// </summary>
	/// <param name="value">The file name.</param>
	private void setFileName(String value)
	{
		// The check runs before the assignment, so fileName never holds null.
		NodeUtils.requireNonNull(value, "fileName");
		fileName = value;
	}
	
	/// <summary>
	/// Gets the type of the node.
	/// </summary>
	@Override
	public int getNodeType()
	{
		// Node type code 36 identifies a sub document.
		return NodeType.SUB_DOCUMENT;
	}
	
	/// <summary>
	/// Accepts the visitor.
	/// </summary>
	/// <param name="visitor">The <see cref="DocumentVisitor"/> that will visit the node.</param>
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitSubDocument(this));
	}

	/// <summary>
	/// File name of the sub document.
	/// </summary>
	private String fileName;
}
