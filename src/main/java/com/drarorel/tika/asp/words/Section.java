package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Iterator;

/**
 Represents a single section in a document.
 <p>
 A section holds the main text story (<see cref="getBody"/>), its headers and footers
 (<see cref="getHeadersFooters"/>) and the page setup properties (<see cref="getPageSetup"/>).
 */
public final class Section extends CompositeNode<Node> implements SectionAttrSource
{
	/**
	 Creates a new Section.
	 */
	public Section(DocumentBase doc)
	{
		// Public form: starts with an empty set of section properties.
		this(doc, new SectionFormat());
	}

	/**
	 Creates a new Section with a specified section format properties.
	 */
	Section(DocumentBase doc, SectionFormat sectionFormat)
	{
		super(doc);

		mSectionProperties = sectionFormat;
	}

	@Override
	public final int getNodeType()
	{
		// SectionCollection passes this same type code to its base.
		return NodeType.SECTION;
	}

	/**
	 Gets the Body which represents the main text story of this section.

	 @return Returns the Body object when finds one; otherwise returns null.
	 */
	public final Body getBody() { return (Body)getChild(NodeType.BODY, 0, false); }

	/**
	 Gets a collection of HeaderFooters in this section.
	 */
	public final HeaderFooterCollection getHeadersFooters()
	{
		// Created lazily and then cached. deepCloneWith resets it so that a clone builds its own.
		if (mHeadersFooters == null)
			mHeadersFooters = new HeaderFooterCollection(this);

		return mHeadersFooters;
	}

	/**
	 Gets an object that represents the page setup properties of this section.
	 */
	public final PageSetup getPageSetup()
	{
		// Built once and cached. Fallback reads come from the document's first section through
		// SectionAttrFallback.
		if (mPageSetup == null)
			mPageSetup = new PageSetup(this, getDocument().getDisplaySettings(), getDocument().getStyles(), new SectionAttrFallback(this));

		return mPageSetup;
	}

	/**
	 Gets or sets whether the section is protected for forms.
	 */
	public final boolean getProtectedForForms()
	{
		// Stored inverted: protected means not unprotected.
		return !getPageSetup().isSnapToGrid();
	}

	public final void setProtectedForForms(boolean value)
	{
		getPageSetup().setSnapToGrid(!value);
	}

	final SectionFormat getSectionProperties()
	{
		return mSectionProperties;
	}

	final void setSectionProperties(SectionFormat sectionProperties)
	{
		mSectionProperties = sectionProperties;
	}

	/**
	 Copies the attributes a reader collected for this section into its own section properties.
	 The source stays separate, so the reader may clear and reuse it for the next section.
	 */
	final void applySectionProperties(SectionFormat source)
	{
		source.copyAllTo(mSectionProperties);
	}

	/**
	 Creates a deep copy of this section.

	 @return The new cloned section.
	 */
	public final Section deepClone() { return (Section)deepClone(true); }

	/**
	 Clones the section together with its section properties;
	 the page setup and header/footer collection of the clone are created anew on demand.
	 */
	@Override
	final Node deepCloneWith(boolean isDeep, NodePairListener options)
	{
		// Section properties are deep-copied so the clone can change them without touching this
		// section. The cached page setup and header/footer collection are bound to this section,
		// so they are cleared and rebuilt for the clone on first use.
		Section section = (Section)super.deepCloneWith(isDeep, options);
		section.mSectionProperties = (SectionFormat)mSectionProperties.deepClone();
		section.mPageSetup = null;
		section.mHeadersFooters = null;

		return section;
	}

	/**
	 Accepts a visitor.
	 */
	@Override
	public final boolean accept(DocumentVisitor visitor) throws Exception { return acceptCore(visitor); }

	/**
	 Calls VisitSectionStart on the visitor.
	 */
	@Override
	final int visitStart(DocumentVisitor visitor) throws Exception { return visitor.visitSectionStart(this); }

	/**
	 Calls VisitSectionEnd on the visitor.
	 */
	@Override
	final int visitEnd(DocumentVisitor visitor) throws Exception { return visitor.visitSectionEnd(this); }

	/**
	 Inserts a copy of the content of the source section at the beginning of this section.

	 @param sourceSection Specifies the section to prepend content from.
	 */
	public final void prependContent(Section sourceSection) throws Exception { insertContent(sourceSection, false); }

	/**
	 Inserts a copy of the content of the source section at the end of this section.

	 @param sourceSection Specifies the section to append content from.
	 */
	public final void appendContent(Section sourceSection) throws Exception { insertContent(sourceSection, true); }

	/**
	 Clears the headers and footers of this section and its body,
	 then makes sure the body contains the minimal content.
	 */
	public final void clearContent() throws Exception {
		clearHeadersFooters();

		getBody().removeAllChildren();

		getBody().ensureMinimum();
	}

	/**
	 Clears the content of all headers and footers of the section.
	 */
	public final void clearHeadersFooters()
	{
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Children of type 4 are the HeaderFooter nodes. The body is left untouched.
			if (child.getNodeType() == NodeType.HEADER_FOOTER)
				((HeaderFooter)child).removeAllChildren();
		}
	}

	/**
	 Deletes shapes from all headers and footers of the section.
	 */
	public final void deleteHeaderFooterShapes()
	{
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == NodeType.HEADER_FOOTER)
				((HeaderFooter)child).deleteShapes();
		}
	}

	public final void ensureMinimum() throws Exception {
		Body body = getBody();
		// Adds a body when none exists, so a section always ends up with one.
		if (body == null)
			body = (Body)appendChild(new Body(getDocument()));

		body.ensureMinimum();
	}

	/**
	 Retrieves the child story of the specified type.
	 Returns null if no story of the specified type is found.
	 */
	final Story getStoryByType(int storyType)
	{
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Casts every child to Story. This relies on isValidChild admitting only bodies and
			// headers/footers.
			if (((Story)child).getStoryType() == storyType)
				return (Story)child;
		}

		return null;
	}

	/**
	 Returns true if "child" is a valid child for this section.
	 <p>
	 Only bodies and headers/footers are accepted, and at most one story of each story type.
	 */
	@Override
	final boolean isValidChild(Node child)
	{
		switch (child.getNodeType())
		{
			case NodeType.BODY:
			case NodeType.HEADER_FOOTER:
				// At most one story of each story type: a second story of the same type is
				// rejected.
				return getStoryByType(((Story)child).getStoryType()) == null;
			default:
				return false;
		}
	}

	/**
	 Adds a copy of the shape to three of the headers/footers, creating missing ones if requested.
	 */
	final void addHeaderFooterShape(Shape shape, boolean createAllHeadersFooters) throws Exception {
		// Each target gets its own deep clone of the shape. When createAllHeadersFooters is false,
		// missing headers/footers are skipped.
		addShapeToHeaderFooter(shape, 4, createAllHeadersFooters);
		addShapeToHeaderFooter(shape, 0, createAllHeadersFooters);
		addShapeToHeaderFooter(shape, 1, createAllHeadersFooters);
	}

	private void addShapeToHeaderFooter(Shape shape, int headerFooterType, boolean add) throws Exception {
		HeaderFooter headerFooter = getHeadersFooters().getByHeaderFooterType(headerFooterType);

		if (headerFooter == null)
		{
			if (add)
			{
				headerFooter = new HeaderFooter(getDocument(), headerFooterType);
				getHeadersFooters().add(headerFooter);
			}
			else
				return;
		}

		// An empty header/footer first gets a paragraph, so getFirstParagraph has somewhere to put
		// the shape.
		if (headerFooter.getParagraphs().getCount() == 0)
			headerFooter.appendChild(new Paragraph(getDocument()));

		headerFooter.getFirstParagraph().appendChild(shape.deepClone(true));
	}

	/**
	 Removes the watermark shapes (text and picture watermarks) from all headers of the section.
	 */
	final void removeFlaggedHeaderShapes()
	{
		for (HeaderFooter headerFooter : getHeadersFooters())
		{
			if (headerFooter.isHeader())
			{
				Iterator shapes = headerFooter.getChildSelector().iterator();
				while (shapes.hasNext())
				{
					Shape shape = (Shape)shapes.next();
					if (shape.isInHeaderWatermark())
						shape.remove();
				}
			}
		}
	}

	/**
	 Inserts or appends the content of the source section to the current section.
	 */
	private void insertContent(Section sourceSection, boolean append) throws Exception
	{
		// A null source throws. A source without a body leaves this section unchanged.
		if (sourceSection == null)
			throw new NullPointerException("sourceSection");

		Body sourceBody = sourceSection.getBody();
		if (sourceBody == null)
			return;

		Body destinationBody = getBody();
		// A body is created first, so there is always a destination.
		if (destinationBody == null)
			destinationBody = (Body)appendChild(new Body(getDocument()));

		// A deep import into this document, so the source section keeps its own content.
		Body importedBody = (Body)getDocument().importNode(sourceBody, true);

		// Stays null when prepending. When appending, the content goes after the current last
		// paragraph.
		Paragraph refParagraph = null;
		if (append)
			refParagraph = destinationBody.getLastParagraph();

		destinationBody.moveRangeAfter(importedBody.getFirstChild(), null, refParagraph);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object getDirectSectionAttr(int attrId)
	{
		return mSectionProperties.getOwn(attrId);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchInheritedSectionAttr(int attrId)
	{
		// This attribute is stored at document level.
		if (attrId == 2600)
			return getDocument().getDisplaySettings().sectionFormat.getValueOrDefault(attrId);

		return SectionFormat.getDefaultAttr(attrId);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchSectionAttr(int attrId)
	{
		// Direct attributes win. Only a missing (null) direct value falls back to the inherited
		// one.
		Object retval = getDirectSectionAttr(attrId);
		if (retval != null)
			return retval;

		return fetchInheritedSectionAttr(attrId);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void setSectionAttr(int attrId, Object value)
	{
		// Setting attribute 2260 or 2270 also drops any direct 2090 value.
		if (attrId == 2260 || attrId == 2270)
			mSectionProperties.remove(2090);

		// 2600 is kept in the document's display settings, so the change is shared by every
		// section.
		if (attrId == 2600)
			getDocument().getDisplaySettings().sectionFormat.set(attrId, value);
		else
			mSectionProperties.set(attrId, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void clearSectionAttrs()
	{
		mSectionProperties.clear();
	}

	final boolean isFirstSection()
	{
		// Needs a parent node; a detached section has none to ask.
		return getParentNode().getFirstChild() == this;
	}

	final boolean isLastSection()
	{
		return getParentNode().getLastChild() == this;
	}

	/**
	 * True when this section starts on a new page.
	 */
	final boolean isNewPageSection()
	{
		return getPageSetup().getSectionStart() == SectionStart.NEW_PAGE;
	}

	/**
	 * True when text written for this section needs a paragraph break before it to part it from
	 * the text of the sections before: every section but the first.
	 */
	final boolean requiresLeadingBreak()
	{
		return !isFirstSection();
	}

	private PageSetup mPageSetup;
	private HeaderFooterCollection mHeadersFooters;
	private SectionFormat mSectionProperties;

	/**
	 Reads section attributes from the first section of the document, or from the given section
	 if there is none; changes are ignored.
	 */
	static final class SectionAttrFallback implements SectionAttrSource
	{
		SectionAttrFallback(Section section)
		{
			mSection = section;
		}

		@Override
		public final Object getDirectSectionAttr(int attrId)
		{
			// All reads go to the document's first section when there is one, so every section's
			// page setup falls back to the same values.
			return getAttrSource().getDirectSectionAttr(attrId);
		}

		@Override
		public final Object fetchInheritedSectionAttr(int attrId)
		{
			return getAttrSource().fetchInheritedSectionAttr(attrId);
		}

		@Override
		public final Object fetchSectionAttr(int attrId)
		{
			return getAttrSource().fetchSectionAttr(attrId);
		}

		/**
		 * Writes through the fallback are ignored.
		 */
		@Override
		public final void setSectionAttr(int attrId, Object value) { }

		@Override
		public final void clearSectionAttrs() { }

		/**
		 Returns the first section of the document if there is one, otherwise the given section.
		 */
		private SectionAttrSource getAttrSource()
		{
			// If the owner is not a Document or has no sections, the given section answers the
			// reads itself.
			Document doc = NodeUtils.safeCast(mSection.getDocument(), Document.class);
			if (doc != null && doc.getFirstSection() != null)
				return doc.getFirstSection();

			return mSection;
		}

		private Section mSection;
	}
}
