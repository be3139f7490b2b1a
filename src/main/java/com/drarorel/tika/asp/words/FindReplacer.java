/*
 * Finds regex matches in a subtree's text and replaces them by editing the runs that hold the
 * matched characters. replaceAll matches once against the whole text. It maps each match index to
 * a node and offset through a NodeTextIndex, then walks the matches forward or backward. An
 * optional callback can replace, skip or stop at each match. Each replacement changes a run's
 * length, so ReplaceState carries the last edited run and its length change, and later forward
 * matches in that run get a corrected offset.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MatchGroup;
import com.drarorel.tika.asp.words.internal.Matcher2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

final class FindReplacer
{
	FindReplacer(Node root,RegexPattern pattern,String replacement,
                 IReplacingCallback callback,boolean forward)
	{
		setNode(root);
		setPattern(pattern);
		setReplacement(replacement);
        this.callback = callback;
        this.forward= forward;
		document=root.getDocument();
	}
	FindReplacer(Node startNode,String pattern,String replacement,boolean matchCase,boolean wrapPattern)
	{
		// Escapes the literal search text into a pattern; this overload has no callback and walks
		// the matches backward.
		this(startNode,buildPattern(pattern,matchCase,wrapPattern),replacement,null,false);
	}
	private void setNode(Node value)
	{
		if(value==null)
		{
			throw new NullPointerException("value");
		}
		else
		{
			this.node=value;
		}
	}
	private void setPattern(RegexPattern value)
	{
		if(value==null)
		{
			throw new NullPointerException("value");
		}
		if("".equals(value.toString()))
		{
			throw new IllegalArgumentException("The search string cannot be empty.");
		}
		this.pattern=value;
	}
	private void setReplacement(String value)
	{
		if(value==null)
		{
			throw new NullPointerException("value");
		}
		if(MessageFormatter.indexOfAny(value,forbiddenReplaceChars)!=-1)
		{
			throw new IllegalArgumentException("The replace string cannot contain special or break characters.");
		}
		replacement=value;
	}
	final int replaceAll() throws Exception
	{
		int matchIndex=0;
		// Every match comes from the text before any edit, so offsets must later be corrected for
		// replacements already made.
		Matcher2 matchArray=pattern.matchAll(node.getText());


		NodeTextIndex nodeFinder = new NodeTextIndex(node);
		nodeFinder.update();
		int replaceCount=0;
		int count = matchArray.getCount();
		int direction=forward?1:-1;
		// Going backward starts at the last match, so each edit leaves the offsets of the matches
		// still to come unchanged.
		int index=this.forward?0:matchArray.getCount()-1;
		ReplaceState replaceState=null;
		int shiftDelta=0;
		while(count>0)
		{

			RegexMatcher match=matchArray.getMatch(index);
			if(match.getLength()>0)
			{
				int nodeStart=nodeFinder.startOfNodeAt(match.getIndex());

				matchIndex=match.getIndex()-nodeStart;
				Node matchNode=nodeFinder.nodeAt(match.getIndex());
				// Example: forward, two matches of length 3 in one run at offsets 2 and 8,
				// replacement length 1; the first sets shift -2, so the second offset becomes
				// 8-2=6.
				if(forward&&replaceState!=null&&replaceState.getRun()==matchNode)
				{
					shiftDelta+=replaceState.getShift();
					matchIndex+=shiftDelta;
				}
				else
				{
					// A match in a different run starts from a zero shift, because the earlier
					// edits did not touch that run.
					shiftDelta=0;
				}
				ReplacingArgs args=new ReplacingArgs(match,matchNode,matchIndex,replacement);
				// The callback returns 0 to replace, 1 to skip, or 2 to stop and return the count
				// so far; without a callback, every match is replaced.
				switch(callback!=null? invokeCallback(args, nodeFinder):0)
				{
				case 0:
					replaceState=replaceMatch(args);
					replaceCount++;
					break;
				case 1:
					break;
				case 2:
					return replaceCount;
				default:
					throw new IllegalStateException("Unknown replace action.");
				}
			}
			index+=direction;
			count--;
		}
		return replaceCount;
	}
	private int invokeCallback(ReplacingArgs args, NodeTextIndex nodeFinder) throws Exception
	{
		int modCount=node.getDocument().getModificationCount();
		int result=callback.replacing(args);
		// A forward pass cannot continue after the callback edits the document, whereas a backward
		// pass rebuilds the index and goes on.
		if(node.getDocument().getModificationCount()!=modCount)
		{
			if(forward)
				throw new IllegalStateException("Cannot perform further replacements since the document has been changed.");
			else
				nodeFinder.update();
		}
		return result;
	}

	private ReplaceState replaceMatch(ReplacingArgs args) throws Exception
	{
		MatchGroup group;
		ReplaceState replaceState=new ReplaceState();
		// The scope is disposed in finally, so it is closed even when the match is refused.
		DocumentScope updateScope=new DocumentScope(document);
		try
		{
			group = args.getMatchState().getGroups().getGroup(args.getGroupIndex());
			if(MessageFormatter.indexOfAny(group.getValue(), forbiddenMatchChars)!=-1)
			{
				throw new UnsupportedOperationException("The match includes one or more special or break " +
						"characters and cannot be replaced.");
			}
			Run matchRun=(Run)args.getMatchNode();
			Run curNode=matchRun;
			int matchLength=group.getLength();
			int matchOffset=args.getMatchOffset();
			while(matchLength>0)
			{
				// Removes no more than the rest of this run; e.g. run length 5, offset 3, match
				// length 4 removes 2 here and 2 from the next run.
				int count = Math.min(curNode.getTextLength() - matchOffset, matchLength);
				curNode.setText(MessageFormatter.remove(curNode.getText(),matchOffset,count));
				matchLength-=count;
				matchOffset=0;
				replaceState.setRun(curNode);
				replaceState.setShift(-count);

				Node matchNode1 = curNode;
				while((matchNode1=matchNode1.nextPreOrder(node))!=null&&matchNode1.getNodeType()!=NodeType.RUN);

				// Emptied later runs are removed, but the first run is kept because it receives
				// the replacement text.
				if(curNode!=matchRun&&"".equals(curNode.getText()))
				{
					curNode.remove();
				}
				curNode=(Run)matchNode1;
			}
			// The whole replacement goes into the first run at the original offset, even when the
			// match spanned several runs.
			matchRun.setText(MessageFormatter.insert(matchRun.getText(),args.getMatchOffset(),args.getReplacement()));

			if("".equals(matchRun.getText()))
			{
				matchRun.remove();
			}
			// The shift becomes replacement minus match length only when the last edited run is
			// the first one; otherwise it stays the negative count removed from that later run.
			if(replaceState.getRun()==matchRun)
			{
				replaceState.setShift(args.getReplacement().length()-group.getLength());
			}
		}
		finally
		{
			updateScope.dispose();
		}
		return replaceState;
	}
	private static RegexPattern buildPattern(String pattern, boolean matchCase, boolean wrapPattern)
	{
		String textPattern = RegexPattern.escape(pattern);
		if(wrapPattern)
		{
			textPattern = "" + textPattern + "";
		}
		int options;
		if(matchCase)
		{
			options=0;
		}
		else
		{
			options=66;
		}
		return new RegexPattern(textPattern,options);
	}
	private static char[] forbiddenMatchChars=new char[]{};
	private static char[] forbiddenReplaceChars=new char[]{};
	
	private DocumentBase document;
	private Node node;
	private RegexPattern pattern;
	private String replacement;
	private IReplacingCallback callback;
	private boolean forward;

	/**
	 * Holds the run last edited by replaceMatch and its change in text length, used to correct the
	 * offset of the next forward match.
	 */
	static final class ReplaceState
	{
		final Run getRun()
		{
			return run;
		}
		final void setRun(Run value)
		{
			run=value;
		}
		final int getShift()
		{
			return shift;
		}
		final void setShift(int value)
		{
			this.shift=value;
		}
		
		private Run run;
		private int shift;
	}
}
