package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

/// <summary>
/// Removes spaces and/or control characters at the begin of the copied content
/// and, on finish, trims the spaces at its end.
/// Tabs other than the first one and, unless allowed, vertical tabs are replaced by spaces.
/// </summary>
final class TabRunTrimmer implements NodeMapper
{
	TabRunTrimmer(boolean preserveTabs, boolean allowVt, int tabStopIndex, boolean trailingFlag)
	{
		this.preserveTabs = preserveTabs;
		this.allowVerticalTab = allowVt;
		this.tabStopIndex = tabStopIndex;
		this.trailingFlag = trailingFlag;
	}
	
	@Override
	public final Node mapNode(Node node, Node copy, 
							  boolean newStyle, NodePairListener options) throws Exception
	{
		Inline inline = NodeUtils.asType(node, Inline.class);
		if (inline != null && inline.isDeletedOrHidden())
			return null;

		if (copy.getNodeType() == NodeType.COMMENT ||
			copy.getNodeType() == NodeType.FOOTNOTE ||
			copy.getNodeType() == NodeType.COMMENT_RANGE_START ||
			copy.getNodeType() == NodeType.COMMENT_RANGE_END)
		{
			return null;
		}
		else if (copy.getNodeType() == NodeType.RUN)
		{
			Run run = processRun((Run)copy);
			stripControlChars(run);
			return run;
		}
		else
		{
			abandon();
			return copy;
		}
	}
	
	final void finish() throws Exception
	{
		trimPendingRuns();
		formatTabRun();
	}

	private void trimPendingRuns() throws Exception
	{
		for (int i = 0; i < pendingRuns.size(); i++)
		{
			// Remove all pending runs but the first, which is cut at the index of the first trailing space.
			Run run = pendingRuns.get(i);

			boolean needRemove = i != 0 || firstSpaceIndex == 0;

			if (needRemove)
				run.remove();
			else
				run.cloneSubstring(0, firstSpaceIndex, false);
		}
	}
	
	private void formatTabRun() throws Exception
	{
		if (this.tabRun == null || this.tabRun.getParentNode() == null)
			return;

		int tabPos = this.tabRun.getText().indexOf(ControlChar.TAB);
		this.tabRun.splitAfter(tabPos + 1);

		this.tabRun.splitBefore(tabPos);

		if (this.tabRun.getFont().getStyleIdentifier() == 85)
			this.tabRun.getRunProperties().remove(50);

		IndexFieldHelper.adjustRunWidth(this.tabRun, this.tabStopIndex, this.trailingFlag);
	}
	
	private void stripControlChars(Run run) throws Exception
	{
		if (run == null)
			return;

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < run.getText().length(); i++)
		{
			char c = run.getText().charAt(i);

			if (c == '\f' || c == '\u000e')
				continue;

			boolean isReplaceableTab = isReplaceableTab(c, run);
			boolean isVt = isVerticalTab(c);

			if (isReplaceableTab || isVt)
				sb.append(' ');
			else
				sb.append(c);
		}

		run.setText(sb.toString());
	}
	
	private Run processRun(Run run) throws Exception
	{
		Run leadingPart = trimLeadingSpace(run);
		trackSpaces(leadingPart);
		return leadingPart;
	}

	private Run trimLeadingSpace(Run run) throws Exception
	{
		if (abandoned)
			return run;

		int leadingSpacesCount = 0;
		for (int i = 0; i < run.getText().length(); i++)
		{
			char c = run.getText().charAt(i);
			if (!StringUtil2.isWhitespace(c))
			{
				abandon();
				break;
			}
				
			leadingSpacesCount++;
		}

		if (leadingSpacesCount == run.getText().length())
			return null;

		if (leadingSpacesCount > 0)
			run.setText(MessageFormatter.remove(run.getText(), 0, leadingSpacesCount));

		return run;
	}
	
	private void trackSpaces(Run run)
	{
		if (!abandoned)
			return;

		boolean isSpaceLastCharFound = false;
		for (int i = 0; i < run.getText().length(); i++)
		{
			char c = run.getText().charAt(i);
			isSpaceLastCharFound = StringUtil2.isWhitespace(c);
			if (isSpaceLastCharFound)
			{
				if (this.firstSpaceIndex == -1)
					this.firstSpaceIndex = i;
			}
			else
			{
				isSpaceLastCharFound = false;
				abandon();
			}
		}

		if (isSpaceLastCharFound)
			NodeUtils.add(pendingRuns, run);
	}
	
	private void abandon()
	{
		this.abandoned = true;
		this.pendingRuns.clear();
		this.firstSpaceIndex = -1;
	}
	
	/// <summary>
	/// Tells if the tab should be replaced; the first tab met is kept and its run remembered.
	/// </summary>
	private boolean isReplaceableTab(char c, Run run)
	{
		if (c != '\t')
			return false;

		if (preserveTabs)
			return false;

		// Replace all the tabs except the first one met
		if (this.tabRun != null)
			return true;

		this.tabRun = run;

		return false;
	}

	private boolean isVerticalTab(char c)
	{
		return c == '\u000b' && !allowVerticalTab;
	}

	private boolean preserveTabs;
	private boolean allowVerticalTab;
	private int tabStopIndex;
	private boolean trailingFlag;
	private ArrayList<Run> pendingRuns = new ArrayList<Run>();
	private int firstSpaceIndex = -1;
	private boolean abandoned;
	private Run tabRun;
}
