/*
 * Compares the formatting of matched pairs from two documents (paragraphs, sections, rows, cells,
 * styles and runs) and records differences on the first element. Each method builds attribute sets
 * for both sides, maps the second side's style index into the first document with
 * getFirstMappedId, and drops ids that must not count. It then compares with equalsIgnoring. On a
 * difference it calls diffAgainst on the second set and passes the result to mergeRevisions. That
 * method either applies the set straight to the first element or wraps it in a RevisionAttr
 * carrying the first document's author info. mergeRuns returns its diff to the caller instead.
 * Every entry point does nothing when the options skip formatting.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class StyleMerger3 
{
	static void mergeParagraphs(Paragraph para1, Paragraph para2, DocumentPairContext wc) throws Exception 
	{
		if (wc.options.skipFormatting()) return;
		
		// merge paragraph properties
		{
			ParagraphProperties2 pr1 = para1.fetchParaProps(81);
			pr1.setStyleIndex(pr1.getStyleIndex());

			ParagraphProperties2 pr2 = para2.fetchParaProps(65);
			// The second paragraph's style index is translated into the first document's ids, so
			// the same style compares equal.
			pr2.setStyleIndex(wc.getFirstMappedId(pr2.getStyleIndex()));
			
			// merge list id
			pr2.setListId(ListMatcher.resolveListId(pr1.getListId(), pr2.getListId(), wc));
	
			if (!pr1.equalsIgnoring(pr2, StyleMerger3.RevisionCheckIds))
			{
				pr2.diffAgainst(pr1);
	
				// With a list set and attribute 1120 not already revised, the diff is also taken
				// against the list's level-0 paragraph attributes.
				if (pr2.getListId() != 0 && !para2.getParaAttrs().hasRevisedAttr(1120)) 
				{
					Document doc1 = wc.getFirstDocument();
					pr2.diffAgainst(doc1.getLists().findLevel(pr2, 0).getLevelParaAttrs());
				}
	
				// Without a list, attributes 1160 and 1170 are copied from the second paragraph
				// into the diff.
				if (pr2.hasNoList())
				{
					para2.getParaAttrs().copyAttrTo(pr2, 1160);
					para2.getParaAttrs().copyAttrTo(pr2, 1170);
				}
	
				// The result may be a whole copy of the second paragraph's attributes rather than
				// just the diff; see cloneAttrsIfChanged.
				pr2 = (ParagraphProperties2)cloneAttrsIfChanged(para2.getParaAttrs(), pr2);
				mergeRevisions(para1.getParaAttrs(), pr2, wc);
			}
		}
		
		// merge run properties of the paragraph
		{
			RunProperties2 rFormat1 = para1.fetchRunProps(41);
			rFormat1.setStyleIndex(rFormat1.getStyleIndex());
	
			RunProperties2 rFormat2 = para2.fetchRunProps(33);
			rFormat2.setStyleIndex(wc.getFirstMappedId(rFormat2.getStyleIndex()));
	
			// RunAttrIds are removed from both sides, so they never count as a difference for the
			// paragraph's run formatting.
			StyleMerger3.removeAttrs(rFormat1, rFormat2, StyleMerger3.RunAttrIds);
	
			rFormat1.remove(400);
			rFormat2.remove(400);
			// compareAndStrip works on copies, so the diff below still sees rFormat1 and rFormat2
			// unstripped.
			if (!compareAndStrip(para1.getParaRunAttrs(), rFormat1, para2.getParaRunAttrs(), rFormat2))
			{
				rFormat2.diffAgainst(rFormat1);
				rFormat2 = (RunProperties2)cloneAttrsIfChanged(para2.getParaRunAttrs(), rFormat2);
				mergeRevisions(para1.getParaRunAttrs(), rFormat2, wc);
			}
		}
	}
	
	static void mergeSections(Section s1, Section s2, DocumentPairContext wc)
	{
		if (wc.options.skipFormatting()) return;
		
		SectionProperties pr1 = new SectionProperties();	
		// Copying into fresh collections keeps the comparison and diff from changing the sections
		// themselves.
		s1.getSectionAttrs().copyAttrsTo(pr1, true);
		
		SectionProperties pr2 = new SectionProperties();
		s2.getSectionAttrs().copyAttrsTo(pr2, true);

		// compare without revisions
		if (!pr1.equalsIgnoring(pr2, StyleMerger3.RevisionCheckIds))
		{
			pr2.diffAgainst(pr1);
			mergeRevisions(s1.getSectionAttrs(), pr2, wc);
		}
	}
	
	static void mergeRows(Row r1, Row r2, DocumentPairContext wc) 
	{
		if (wc.options.skipFormatting()) return;
		
		RowProperties pr1 = new RowProperties();
		TableStyle style1 = CollectionUtil.asType(r1.getParentTable().getStyle(), TableStyle.class);
		// Row attributes are gathered only for tables whose style is a TableStyle; otherwise that
		// side stays empty.
		if (style1 != null)
		{
			style1.getStyleRowAttrs().copyAttrsTo(pr1, true);
			r1.getRowProps().applyTo(pr1);
			pr1.remove(5100);
		}

		RowProperties pr2 = new RowProperties();
		TableStyle style2 = CollectionUtil.asType(r2.getParentTable().getStyle(), TableStyle.class);
		if (style2 != null)
		{
			style2.getStyleRowAttrs().copyAttrsTo(pr2, true);
			r2.getRowProps().applyTo(pr2);
			pr2.remove(5100);
		}

		// compare without revisions
		if (!pr1.equalsIgnoring(pr2, StyleMerger3.RowCheckIds))
		{
			// Attribute 4400 is left out of the row diff.
			pr2.diffAgainstExcept(pr1, 4400);
			mergeRevisions(r1.getRowProps(), pr2, wc);
		}
	}
	
	static void mergeCells(Cell c1, Cell c2, DocumentPairContext wc) 
	{
		if (wc.options.skipFormatting()) return;
		
		CellFormat3 pr1 = new CellFormat3();	
		c1.getCellAttrs().copyAttrsTo(pr1, true);
		c1.getCellAttrs().applyTo((PropertyCollection)pr1);
		
		CellFormat3 pr2 = new CellFormat3();	
		c2.getCellAttrs().copyAttrsTo(pr2, true);
		c2.getCellAttrs().applyTo((PropertyCollection)pr2);
		
		// compare without revisions
		if (!pr1.equalsIgnoring(pr2, StyleMerger3.RowCheckIds))
		{
			// The diff runs on a deep clone, so pr2 itself stays as built.
			CellFormat3 revProps = (CellFormat3)pr2.deepClone();
			revProps.diffAgainst(pr1);
			mergeRevisions(c1.getCellAttrs(), revProps, wc);
		}
		else
		{
			//set source cell attr
			c1.getCellAttrs().setSourceAttr(c2.getCellAttrs().getSourceAttr());
		}
	}
	
	static void mergeStyles(Style s1, Style s2, DocumentPairContext wc) throws Exception 
	{
		if (wc.options.skipFormatting()) return;
		if (s1.getType() == 3) return;
		if (s1.getStyleIdentifier() == 65) return;	

		// merge run properties of styles
		{
			RunProperties2 rFormat1 = s1.fetchStyleRunProps(41);
			rFormat1.remove(50);

			RunProperties2 rFormat2 = s2.fetchStyleRunProps(33);
			rFormat2.remove(50);

			if (!rFormat1.equalsIgnoring(rFormat2, StyleMerger3.StyleCheckIds))
			{
				rFormat2.diffAgainst(rFormat1);
				mergeRevisions(s1.getStyleRunAttrs(), rFormat2, wc);
			}
		}

		// merge paragraph properties of styles
		if (s1.getType() != 2)
		{
			ParagraphProperties2 p1Format1 = s1.fetchStyleParaProps(81);
			p1Format1.remove(1000);
			ParagraphProperties2 p1Format2 = s2.fetchStyleParaProps(65);
			p1Format2.remove(1000);

			p1Format2.setListId(ListMatcher.resolveListId(p1Format1.getListId(), p1Format2.getListId(), wc));

			if (!p1Format1.equalsIgnoring(p1Format2, StyleMerger3.RevisionCheckIds))
			{
				p1Format2.diffAgainst(p1Format1);
				mergeRevisions(s1.getStyleParaAttrs(), p1Format2, wc);
			}
		}
	}
	
	static RunProperties2 mergeRuns(Run r1, Run r2, DocumentPairContext wc) 
	{
		if (wc.options.skipFormatting()) return null;

		RunProperties2 pr1 = NodeUtils.getRunProps(r1, 41);
		pr1.setStyleIndex(pr1.getStyleIndex());
		
		RunProperties2 pr2 = NodeUtils.getRunProps(r2, 33);
		pr2.setStyleIndex(wc.getFirstMappedId(pr2.getStyleIndex()));
		
		// Font attributes are excluded when the first run does not use its font attributes.
		if (!pr1.getFontAttrsUsed().toBool())
		{
			StyleMerger3.removeAttrs(pr1, pr2, FontAttrIds);
		}
		
		// Only the first character of the first run's text decides this, so the text must not be
		// empty. Unless its type is 1, RunAttrIds are excluded.
		if (FieldTextHelper.getCharType(r1.getText().charAt(0)) != 1)
		{
			StyleMerger3.removeAttrs(pr1, pr2, StyleMerger3.RunAttrIds);
		}

		if (!compareAndStrip(r1.getRunAttrs(), pr1, r2.getRunAttrs(), pr2))
		{
			pr2.diffAgainst(pr1);
			// The caller receives the diff; null means no difference or formatting is skipped.
			return pr2; 
		}
		else
		{
			return null;
		}
	}
	
	private static boolean compareAndStrip(RunProperties2 parentProps1, RunProperties2 prNoRev1, 
		RunProperties2 parentProps2, RunProperties2 prNoRev2)
	{
		// Fast path: equal sets need no copying or stripping.
		if (prNoRev1.equalsIgnoring(prNoRev2, StyleMerger3.RevisionCheckIds))
		{
			return true;
		}

		// Clones keep the stripping below off the caller's collections.
		prNoRev1 = (RunProperties2)prNoRev1.deepClone();
		prNoRev2 = (RunProperties2)prNoRev2.deepClone();

		// remove attrs that the parent does not set
		stripUnmatched(parentProps1, prNoRev1);
		stripUnmatched(parentProps2, prNoRev2);

		// remove attrs whose value is 1024
		stripDefaults(prNoRev1);
		stripDefaults(prNoRev2);

		return prNoRev1.equalsIgnoring(prNoRev2, StyleMerger3.RevisionCheckIds);
	}
	
	private static void stripUnmatched(RunProperties2 parent1, RunProperties2 pr)
	{
		// An ignored id is dropped from pr when the parent collection does not set it.
		for (int id : StyleMerger3.IgnoredAttrIds)
		{
			if (!parent1.hasAttr(id))
			{
				pr.remove(id);
			}
		}
	}

	private static void stripDefaults(RunProperties2 pr)
	{
		for (int id : IgnoredAttrIds)
		{
			// The cast assumes each ignored id holds an Integer value in pr.
			if (((Integer) pr.getAttr(id)).intValue() == 1024)
			{
				pr.remove(id);
			}
		}
	}
	
	static void mergeRevisions(WordAttrCollection parent, WordAttrCollection revProps, DocumentPairContext wc) 
	{
		// An empty diff records nothing, not even an empty revision.
		if (revProps.getCount() == 0) return;
				
		if (wc.options.applyWithoutRevisions())
		{
			revProps.applyTo(parent);
		}
		else
		{
			// author and date are taken from the first document
			AuthorInfo info = wc.getFirstDocument().getRevisionAuthorInfo();
			// Author and date come from the first document's revision author info, never from the
			// second.
			parent.setAttrCollection(new RevisionAttr(revProps, info.getAuthor(), info.getProvider()));
		}
	}
	
	private static WordAttrCollection cloneAttrsIfChanged(WordAttrCollection parent, WordAttrCollection revProps) 
	{
		// When the diff holds attribute 1000 or 50, the parent's full set is deep-cloned with the
		// diff applied on top, and that whole set is returned instead of the bare diff.
		if (revProps.hasAttr(1000) || revProps.hasAttr(50))
		{
			WordAttrCollection clone = (WordAttrCollection)parent.deepClone();
			revProps.applyTo(clone);
			return clone;
		}
		else
		{
			return revProps;
		}
	}
	
	private static void removeAttrs(WordAttrCollection item1, WordAttrCollection item2, int[] attrIds) 
	{
		// Each id is removed from both sides so it cannot count as a difference.
		for (int id : attrIds)
		{
			item1.remove(id);
			item2.remove(id);
		}
	}

	private static int[] RunAttrIds = new int[] { 390, 235 };

	private static int[] FontAttrIds = new int[] { 260, 250, 270, 350, 340 };

	/**
	 * Used by stripUnmatched and stripDefaults only.
	 */
	private static int[] IgnoredAttrIds = new int[] { 340, 380, 390 };

	private static int[] RevisionCheckIds = new int[] { 30, 40, 890, 1580, 2250, 10010 };

	private static int[] StyleCheckIds = new int[] { 30, 40, 340, 380, 390, 1580, 2250, 10010 };

	/**
	 * Used for both row and cell comparisons.
	 */
	private static int[] RowCheckIds = new int[] {
		3010, 3900, 3999, 4251, 4400, 5100, 5101, 5102, 5103, 5104, 5105, 5106, 5107, 5108,
		5110, 5111,
	};
}
