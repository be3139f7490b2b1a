/*
 * Wraps a bookmark entity as a text run. It dispatches to the visitor's bookmark callback, exposes
 * the bookmark name and whether it marks a start, and caches a packed position taken from the
 * entity's end offset. The main logic decides during save layout whether a bookmark start is
 * exported. Starts outside a fixed parent are exported. For other starts, the PDF header/footer
 * bookmark export mode decides, or a scan of following paragraphs settles it.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class BookmarkRun extends TextRun5
{
	BookmarkRun(DocumentNode element)
	  throws Exception
	{
	  super(element);
	}

	@Override
	final void accept(ElementVisitor2 visitor)
	  throws Exception
	{
	  // The visitor is only called when the wrapped element is present.
	  if ((BookmarkEntity)this.element != null)
	    visitor.visitBookmarkRun(this);
	}

	final String getName()
	{
	  return ((BookmarkEntity)getProps()).getName();
	}

	final boolean isBookmarkStart()
	{
	  // Bookmark type 2 is a start; every other type is treated as an end or other marker.
	  if (((BookmarkEntity)this.element).getBookmarkType() == 2) return true;
	  return false;
	}

	final boolean shouldExportBookmark(SaveLayoutState layoutState)
	  throws Exception
	{
	  if (!isBookmarkStart())
	    return false;
	  if (!getProps().getParentNode().isFixed())
	    return true;
	  PdfSaveOptions pdfSaveOptions = 
	    (PdfSaveOptions)CollectionUtil.safeCast(layoutState.getSaveOptions(), PdfSaveOptions.class);
	  // Without PdfSaveOptions there is no export mode to consult, so export is the default.
	  if (pdfSaveOptions == null) return true;

	  // Mode 2 exports every header/footer bookmark and mode 0 exports none. Any other mode falls
	  // through to the paragraph scan below.
	  if (pdfSaveOptions.getHeaderFooterBookmarksExportMode() == 2) return true;
	  if (pdfSaveOptions.getHeaderFooterBookmarksExportMode() == 0) return false;

	  pdfSaveOptions.getHeaderFooterBookmarksExportMode();
	  // Reaching here the parent is fixed and is assumed to be a StorySection, whose story type
	  // drives the lookups that follow.
	  StorySection headerFooter = (StorySection)getProps().getParentNode();
	  int headerFooterStoryType = headerFooter.getStoryType();

	  ParagraphEntity headerFooterStart = headerFooter.getStoryStart();

	  ChainRoot headerFooterStartChain = (ChainRoot)headerFooterStart.getParentSection();
	  headerFooter.getStartRun();
	  if ((TableCell)headerFooterStart.getFirstChild() != null)
	  {
	    TableCell cell = (TableCell)headerFooterStart.getFirstChild();
	    ChainRoot cellChain = (ChainRoot)cell.getParentSection();
	  }

	  // The candidate next start is the chain's start node, but only when that chain has a
	  // header/footer of the same story type; otherwise it stays null until the scan finds one.
	  ParagraphEntity headerFooterNextStart = 
	    headerFooterStartChain.getHeadersFooters().getByStoryType(null, headerFooterStoryType, false) == null 
	    ? null : headerFooterStartChain.getStartNode();
	  if (headerFooterNextStart == headerFooterStart) {
	    return true;
	  }

	  // Walk the following paragraphs, stepping section by section, until a linked
	  // header/footer of the same story type or the next defining section is found.
	  ChainRoot bookmarkNestedChain = headerFooterStartChain;
	  ParagraphEntity node = (ParagraphEntity)headerFooterStart.getNextParagraph();
	  // The loop ends only through one of its returns; running out of paragraphs without a linked
	  // range or next start exports the bookmark.
	  while (true) {
	    if (node == null) {
	      return true;
	    }
	    // On entering a different section, the chain is advanced one section at a time. Any
	    // section passed over that defines its own header/footer of this story type ends the scan
	    // with export.
	    if (node.getParentSection() != bookmarkNestedChain) {
	      while (node.getParentSection() != bookmarkNestedChain.getNextNode()) {
	        bookmarkNestedChain = (ChainRoot)bookmarkNestedChain.getNextNode();
	        bookmarkNestedChain.getStartNode();

	        if (bookmarkNestedChain.getHeadersFooters().getByStoryType(null, headerFooterStoryType, false) != null) {
	          return true;
	        }
	      }

	      node.getParentSection();
	      bookmarkNestedChain.getNextNode();
	      bookmarkNestedChain = (ChainRoot)node.getParentSection();
	      // The first section reached that defines this story type supplies the next start if none
	      // was known yet.
	      if ((headerFooterNextStart == null) && 
	        (bookmarkNestedChain.getHeadersFooters().getByStoryType(null, headerFooterStoryType, false) != null)) {
	        headerFooterNextStart = bookmarkNestedChain.getStartNode();
	      }
	    }

	    TextRange2 hyperlinksRange;
	    // A paragraph whose linked range belongs to the same story type means the header/footer is
	    // linked. Both chains' style caches are refreshed and the bookmark is suppressed.
	    if ((hyperlinksRange = node.getLinkedRange()) != null && 
	      (hyperlinksRange.getParentNode().getStoryType() == headerFooterStoryType)) {
	      StoryStyleCache.refresh((ChainRoot)node.getParentSection(), headerFooterStoryType, false);
	      StoryStyleCache.refresh(headerFooterStartChain, headerFooterStoryType, false);
	      return false;
	    }
	    if (node == headerFooterNextStart) {
	      return true;
	    }

	    node = (ParagraphEntity)node.getNextParagraph();
	  }
	}

	@Override
	final long getPosition()
	{
	  // Computed once on first call: x is the entity's end offset and y is 0, and later calls
	  // return the packed value unchanged.
	  if (!this.positionCached) {
	    this.cachedPosition = CollectionUtil.packPoint(
	      CollectionUtil.makePoint(getProps().getEndOffset(), 0));
	    this.positionCached = true;
	  }
	  return this.cachedPosition;
	}
}
