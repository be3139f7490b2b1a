/*
 * Applies RTF shape keywords and destinations to one ShapeBase. handleProperty stores the
 * \shpleft/right/top/bottom values in fields and maps the position keywords onto shape attributes
 * 0x390 and 0x392. When tag 0x59, 0x5a or 0x68 finishes, the stored corners and any data gathered
 * by the RtfElementHandlerGroup child are applied to the shape. Tag 0x63 opens a skipped output
 * section, tracked by the suppressed flag, which its finish closes again.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class ShapePropertyHandler extends RtfElementHandler
{
	private ShapeBase shape;
	/**
	 * When true, finishing may resume output, but only for a shape that is neither the document
	 * background nor pinned.
	 */
	private boolean applyLayout;
	/**
	 * Corner values default to 0, so a missing keyword leaves that edge at zero.
	 */
	private int left;
	private int top;
	private int right;
	private int bottom;
	/**
	 * Created on the first 0x5c child and reused for later ones; while null, applyShapeLayout
	 * stops after setting top-level bounds.
	 */
	private RtfElementHandlerGroup groupInfo;
	/**
	 * Set while the 0x63 section is skipped; for non-embedded shapes, it routes properties to the
	 * base class.
	 */
	private boolean suppressed;

	ShapePropertyHandler(RtfReaderContext context, ShapeBase shape, boolean applyLayout)
	{
		super(context);
		this.shape = shape;
		this.applyLayout = applyLayout;
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
	}

	@Override
	final void processDestination(RtfToken tag)
			throws Exception
	{
		// Any destination met inside the body pins the shape, and a pinned shape later keeps
		// finish from resuming output.
		if (context.isInBody())
			shape.setPinned(true);

		if (getCurrentTag().getType() == 0x63)
		{
			getOutput().beginSkip();
			super.endSection();

			suppressed = true;

			// Layout order is forced to 1 only when attribute 0x103B is absent, so an explicit
			// value is kept.
			if (!shape.getShapeAttrs().contains(0x103B))
				shape.setLayoutOrder(1);
		} else
			super.processDestination(tag);
	}

	@Override
	final void finish()
			throws Exception
	{
		switch (getCurrentTag().getType())
		{
			case 0x59:
			case 0x5a:
			case 0x68:
				applyShapeLayout();

				// Output is not resumed for an embedded shape finishing tag 0x68; in every other
				// case, resuming also needs applyLayout, a non-background shape and no pin.
				if (!(shape.isEmbeddedType() && getCurrentTag().getType() == 0x68))
					if (this.applyLayout && shape != getDocument().getBackgroundShape() && !shape.isPinned())
						getOutput().resume();
				break;
			case 0x63:
				getOutput().endSkip();
				suppressed = false;
				break;
			default:
				super.finish();
				break;
		}
	}

	/**
	 * Apply the shape layout computed from \shpleft, \shpright, \shptop and \shpbottom properties.
	 */
	private void applyShapeLayout()
	{
		// Top-level shapes take their bounds from the four corner keywords, while child shapes
		// take theirs from groupInfo further down.
		if (shape.isTopLevel())
			ShapeBounds4.setBoundsFromCorners(shape, left, right, top, bottom);

		if (this.groupInfo == null)
			return;

		groupInfo.complete();

		// Coordinate origin and size are packed only for group shapes; other shapes keep the
		// values they had.
		if (this.shape.isGroup())
			this.shape.setCoordOriginPacked(CollectionUtil.pack(groupInfo.getOriginX(),
					groupInfo.getOriginY()));
		if (this.shape.isGroup())
			this.shape.setCoordSizePacked(CharUtils.pack(groupInfo.getCoordWidth(),
					groupInfo.getCoordHeight()));

		if (!shape.isTopLevel())
		{
			ShapeBounds4.setBounds(shape, groupInfo.getLeft(),
					groupInfo.getTop(), groupInfo.getRight(),
					groupInfo.getBottom());
		}

		// Empty attribute text leaves both attributes untouched; otherwise useAlternateKey chooses
		// between 0x1008 and 0x1007.
		if (StringUtil.isNotEmpty(groupInfo.getAttributeText()))
			if (groupInfo.useAlternateKey())
				shape.getShapeAttrs().set(0x1008, groupInfo.getAttributeText());
			else
				shape.getShapeAttrs().set(0x1007, groupInfo.getAttributeText());

		NodeUtils.normalizeAttributes(shape.getShapeAttrs());

		// A signature line gets 0x07BC set to true unless that attribute is already present.
		if (shape.isSignatureLine() && !shape.getShapeAttrs().contains(0x07BC))
			shape.setShapeAttr(0x07BC, Boolean.TRUE);
	}

	@Override
	final void handleProperty(RtfToken propertyToken)
			throws Exception
	{
		// While the 0x63 section is skipped, only embedded shapes still interpret shape keywords
		// here.
		if (this.suppressed && !this.shape.isEmbeddedType())
			super.handleProperty(propertyToken);
		else
			switch (keywordTable.indexOf(propertyToken.getName()))
			{
				// Case numbers are indexes into keywordTable, so each case must match the position
				// of its keyword in that table.
				case 0x0: // \\shplid
					if (!this.shape.isEmbeddedType())
					{
						shape.setId(propertyToken.getIntValue());
					}
					break;
				case 0x1: // \\shpleft
					this.left = propertyToken.getIntValue();
					break;
				case 0x2: // \\shpright
					this.right = propertyToken.getIntValue();
					break;
				case 0x3: // \\shptop
					this.top = propertyToken.getIntValue();
					break;
				case 0x4: // \\shpbottom
					this.bottom = propertyToken.getIntValue();
					break;
				case 0x5: // \\shpbxcolumn
					shape.getShapeAttrs().set(0x390, 2);
					break;
				case 0x6: // \\shpbxmargin
					shape.getShapeAttrs().set(0x390, 0);
					break;
				case 0x7: // \\shpbxpage
					shape.getShapeAttrs().set(0x390, 1);
					break;
				case 0x8: // \\shpbxignore
					shape.getShapeAttrs().remove(0x390);
					break;
				case 0x9: // \\shpbymargin
					shape.getShapeAttrs().set(0x392, 0);
					break;
				case 0xA: // \\shpbypara
					shape.getShapeAttrs().set(0x392, 2);
					break;
				case 0xB: // \\shpbypage
					shape.getShapeAttrs().set(0x392, 1);
					break;
				case 0xC: // \\shpbyignore
					shape.getShapeAttrs().remove(0x392);
					break;
				case 0xD: // \\shpz
					shape.setZOrder(propertyToken.getIntValue());
					break;
				case 0xE: // \\shpfblwtxt
					break;
				case 0xF: // \\shpwr
					// The wrap type is replaced only when it is currently non-zero; a shape whose
					// wrap type is 0 keeps it.
					if (shape.getWrapType() != 0)
						shape.setWrapType(propertyToken.getIntValue());
					break;
				case 0x10: // \\shpwrk
					shape.setWrapSide(propertyToken.getIntValue());
					break;
				case 0x11: // \\shplockanchor
					shape.setAnchorLocked(true);
					break;
				case 0x12: // \\defshp
					break;
				default:
					// Names not in keywordTable, such as "\dobxpage", go through the
					// PositionLookup tables.
					handlePositionProperty(propertyToken);
					break;
			}
	}

	@Override
	final void handleText(RtfToken textToken)
			throws Exception
	{
		switch (getCurrentTag().getType())
		{
			// With image info, the text is dropped; without it, control falls through to the
			// default case and the text is passed to the base class.
			case 0x63:
				// Text is passed on only when the shape has no image info.
				if (shape.getImageInfo() != null)
					break;
			default:
				super.handleText(textToken);
				break;
		}
	}

	private void handlePositionProperty(RtfToken propertyToken)
			throws Exception
	{
		int horizontalPos;
		// The horizontal tables are tried first and the vertical ones second; a name that neither
		// knows leaves the shape unchanged.
		if ((horizontalPos = PositionLookup.parseHorizontalPosition(propertyToken.getName())) != Integer.MIN_VALUE)
			shape.setRelativeHorizontalPosition(horizontalPos);
		else if ((horizontalPos = PositionLookup.parseVerticalPosition(propertyToken.getName())) != Integer.MIN_VALUE)
			shape.setRelativeVerticalPosition(horizontalPos);
	}

	@Override
	final AttributeHandler selectChild(Token3 tag)
			throws Exception
	{
		switch (tag.getType())
		{
			case 0x5b:
			case 0x63:
				return this;
			case 0x5c:
				if (this.groupInfo == null)
					groupInfo = new RtfElementHandlerGroup(context, shape);
				return groupInfo;
			case 0x6a:
				// Shape type 202 and shapes that are not single shapes, such as groups, get an instance handler without the shape.
				if (shape instanceof Shape && shape.getShapeType() != 202)
					return new ShapeInstanceHandler(context, (Shape) shape);
				else
					return new ShapeInstanceHandler(context);
			default:
				return super.selectChild(tag);
		}
	}

	/**
	 * The order here defines the indexes used by the switch in handleProperty, so inserting a
	 * keyword shifts every later case.
	 */
	private static final KeywordTable keywordTable = new KeywordTable("\\shplid",
			"\\shpleft", "\\shpright", "\\shptop", "\\shpbottom",
			"\\shpbxcolumn", "\\shpbxmargin", "\\shpbxpage", "\\shpbxignore",
			"\\shpbymargin", "\\shpbypara", "\\shpbypage", "\\shpbyignore",
			"\\shpz", "\\shpfblwtxt", "\\shpwr", "\\shpwrk",
			"\\shplockanchor", "\\defshp");
}
