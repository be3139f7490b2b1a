/*
 * A Shape is a node in the document tree. It reports itself to visitors, decides which child nodes
 * it may hold, and reads its formatting from numbered shape attributes through fetchShapeAttr.
 * Stroke, Fill, TextBox, ImageData and the chart, signature-line and horizontal-rule helpers are
 * created on first access and then cached in private fields. cloneInternal clears those fields so
 * that a copy builds its own helpers. Static factories build a horizontal-rule shape and an image
 * shape whose picture is rendered from a Glyph2.
 */
package tika.words;

import java.awt.Color;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ArrayUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.Bitmap;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.ByteBuffer2;

public final class Shape extends ShapeBase implements TextBoxProperties
{

	/**
	 * Visitor entry point; the two hooks below map this node to visitShapeStart and visitShapeEnd,
	 * and their int results go back to the traversal.
	 */
	@Override
	public final boolean accept(DocumentVisitor dv) throws Exception
	{
		return acceptCore(dv);
	}

	@Override
	final int getVisitorPreAction(DocumentVisitor dv) throws Exception
	{
		return dv.visitShapeStart(this);
	}

	@Override
	final int getVisitorPostAction(DocumentVisitor dv) throws Exception
	{
		return dv.visitShapeEnd(this);
	}

	@Override
	final Node cloneInternal(boolean isCloneChildren, NodeListener listener)
	{
		// Clearing each cached helper makes the clone's lazy getters build new ones bound to the
		// clone, instead of keeping objects created with the source shape as owner.
		Shape ts1 = (Shape)super.cloneInternal(isCloneChildren, listener);
		ts1.stroke = null;
		ts1.fill = null;
		ts1.textBox = null;
		ts1.signatureLine = null;
		ts1.chartHolder = null;
		ts1.imageData = null;
		ts1.horizontalRuleFormat = null;

		return ts1;
	}

	/**
	 * Package constructor that defaults the markup language to VML.
	 */
	Shape(DocumentBase _document)
	{
		this(_document, ShapeMarkupLanguage.VML);
	}

	Shape(DocumentBase _document, byte _markupLanguage)
	{
		super(_document, _markupLanguage);

	}

	public Shape(DocumentBase _document, int shapeType)
	{
		this(_document, ShapeMarkupLanguage.VML);
		// The type must pass both isRenderableType and BwModeParser.isCreatableType, otherwise
		// nothing past this check runs and UnsupportedOperationException is thrown.
		if (!isRenderableType(shapeType) || !BwModeParser.isCreatableType(shapeType))
			throw new UnsupportedOperationException( "Cannot create shapes of this type.");
		setLayoutOrder(shapeType);
	}

	@Override
	final boolean isSizeFixed()
	{
		// Inline shapes are always fixed-size and shapes not positioned by offset never are; only
		// the remaining case depends on the text box's layout flow, which getTextBox creates if
		// absent.
		if (isInline())
			return true;
		if (!isOffsetPositioned())
			return false;
		// Only vertical layout flows keep the size fixed.
		int textDirection = getTextBox().getLayoutFlow();
		return (textDirection == 5 || textDirection == 2
				|| textDirection == 3 || textDirection == 1)
			? true : false;
	}

	@Override
	final boolean canContain(Node node)
	{
		// VML shapes use only the generic node rule; the link-kind table below applies to DML
		// only.
		if (getMarkupLanguage() == ShapeMarkupLanguage.VML)
			return NodeUtils.isAllowedInShape(node);
		// The link must be non-null for DML shapes here, since its kind is read without a check.
		int sT = getTextBoxLink().getKind();

		// A link of kind 8 also accepts every node the generic rule allows, before any kind
		// matching.
		if (sT == 8 && NodeUtils.isAllowedInShape(node))
			return true;
		// Past this point only nodes of type 18 (Shape's own node type) or 17 can be accepted.
		if (node.getNodeType() != 18 && node.getNodeType() != 17)
			return false;
		// A parent whose link is not a ContainerShapeBase may still hold child shapes when its
		// kind is 6 or 13.
		if (!(getTextBoxLink() instanceof ContainerShapeBase)
				&& (sT != 6 && sT != 13))
			return false;
		// The cast relies on nodes of type 17 or 18 being ShapeBase instances.
		int childKind = ((ShapeBase)node).getTextBoxLink().getKind();

		// Parent and child kinds are matched pairwise; for example parent kind 6 with child kind
		// 12 passes isGroupType, while parent kind 10 with child kind 12 fails every branch and
		// returns false.
		if ((sT == 10 || sT == 9)
				&& isTextFlowType(childKind))
			return true;
		if ((sT == 5 || sT == 3) && isAnchoredWrapType(childKind))
			return true;
		if ((sT == 6 || sT == 13) && isGroupType(childKind))
			return true;
		if (sT == 12
				&& (childKind == 6 || childKind == 13 
				|| childKind == 7))
			return true;
		if ((sT == 3 || sT == 9)
				&& childKind == 12)
			return true;
		return false;

	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final float getHorizontalMargins_ITextBox()
	{
		// Vertical text flows report zero; otherwise the wrap margin total is narrowed to float.
		float num1 = 0;
		if (!hasVerticalTextFlow())
		{
			TextWrapInfo wrapInfo = new TextWrapInfo(this);
			num1 = (float)wrapInfo.getMarginTotal();
		}
		return num1;
	}

	/**
	 * Kind sets used by canContain: text flow {9, 8, 2, 3}, anchored wrap {0, 1, 8, 2, 3}, group
	 * {0, 12, 1, 2, 3}; kinds 2 and 3 reach all three through isAnchorType.
	 */
	private static boolean isTextFlowType(int targetType)
	{
		return targetType == 9
				|| targetType == 8 || isAnchorType(targetType);
	}

	private static boolean isAnchoredWrapType(int targetType)
	{
		return targetType == 0 || targetType == 1
				|| targetType == 8 || isAnchorType(targetType);
	}

	private static boolean isAnchorType(int targetType)
	{
		return targetType == 3 || targetType == 2;
	}

	private static boolean isGroupType(int targetType)
	{
		return targetType == 0 || targetType == 12
				|| targetType == 1 || isAnchorType(targetType);
	}

	static Shape createHorizontalRule(Document doc) throws Exception
	{
		// Uses shape type 1, so the constructor's creatable-type check applies here too.
		Shape shape1 = new Shape(doc, 1);
		shape1.setWrapType(0);
		shape1.setFilled(true);
		shape1.setFillColor(ShapeFormat2.defaultColor.toColor());
		shape1.setStroked(false);
		Shape self = shape1;
		// Both the Fill object and the shape properties' fill format are switched on and marked
		// filled.
		self.getShapeProps().getFillFormat().setOn(true);
		self = shape1;
		self.getShapeProps().getFillFormat().setFilled(true);
		shape1.setHeight(1.5);
		// Width is taken from the first section's content width and also recorded as 100 percent
		// in the fill format.
		shape1.setWidthRaw(doc.getFirstSection().getPageSetup().getContentWidth());
		self = shape1;
		self.getShapeProps().getFillFormat().setWidthPercent(100);

		return shape1;
	}

	static Shape createImage(Document doc, Glyph2 visual, double widthPoints, double heightPoints) throws Exception
	{
		Shape shape1 = new Shape(doc, 75);
		shape1.setWidthRaw(widthPoints);
		shape1.setHeightRaw(heightPoints);
		// The bitmap is rendered at 200 resolution to the requested point size, with width and
		// height packed into a single value.
		ImageSaveOptions imageSaveOptions = new ImageSaveOptions(101);
		imageSaveOptions.setResolution(200.0F);
		Bitmap image = ImageSaver.render(visual,
				PackedFloatPair.packFloats((float)widthPoints, (float)heightPoints), imageSaveOptions,
				doc.getWarningCallback(),doc.getDocumentProperties());
		// Nested finally blocks close the buffer first and then dispose the bitmap, even when save
		// or setImageData throws.
		try
		{
			ByteBuffer2 memoryStream2 = new ByteBuffer2();
			try
			{
				image.save(memoryStream2);
				// Rewinds to the start so setImageData reads the bytes just written.
				memoryStream2.setPosition(0L);
				shape1.getImageData().setImageData(memoryStream2);
			}
			finally
			{
				memoryStream2.close();
			}
		}
		finally
		{
			if (image != null)
				image.dispose();
		}

		return shape1;
	}

	static boolean isRenderable(Shape shape) throws Exception
	{
		// Null gives false; otherwise it is enough to be filled, to hold an image, or to use DML.
		return shape != null && (shape.getFilled() || shape.hasImage()
				|| shape.getMarkupLanguage() == ShapeMarkupLanguage.DML);
	}

	final void adjustSizeToImage(boolean useDefaultDimensions) throws Exception
	{
		// Does nothing for shapes without an image.
		if (!hasImage())
			return;
		if (useDefaultDimensions)
		{
			// Each zero dimension is replaced on its own, so width 0 and height 50 changes only
			// the width to defaultDimension.
			if (MathUtil.isZero(getWidth()))
				setWidthRaw(defaultDimension);
			if (MathUtil.isZero(getHeight()))
				setHeightRaw(defaultDimension);
		}
		else if (hasAutoImageSize() && MathUtil.isZero(getWidth()) && MathUtil.isZero(getHeight()))
		{
			setWidthRaw(getImageData().getImageSize().getWidthPoints());
			setHeightRaw(getImageData().getImageSize().getHeightPoints());
		}
	}

	final void moveImageToFill() throws Exception
	{
		getMarkupLanguage();
		// Requires a shape that can hold an image, since getImageData returns null otherwise;
		// bytes are copied to the fill before the image copy is cleared.
		getFill().setImageBytes(getImageData().getImageBytes());
		getFill().setFillType(3);
		setFilled(true);
		getImageData().setImageBytes(null);
	}

	@Override
	public final int getNodeType()
	{
		return 18;
	}

	public final int getStoryType()
	{
		return 5;
	}

	public final boolean getExtrusionEnabled()
	{
		return getShapeProps().getExtrusionEnabled();
	}

	public final boolean getShadowEnabled()
	{
		return getShapeProps().getShadowEnabled();
	}

	public final Stroke getStroke()
	{
		// Created on first use and cached; every stroke getter and setter goes through here, so
		// even a read creates the Stroke.
		if (stroke == null)
		{
			stroke = new Stroke(this);
		}
		return stroke;
	}

	public final boolean getStroked()
	{
		return getStroke().getOn();
	}

	public final void setStroked(boolean value)
	{

		getStroke().setOn(value);
	}

	public final double getStrokeWeight()
	{
		return getStroke().getWeight();
	}

	public final void setStrokeWeight(double value)
	{

		getStroke().setWeight(value);
	}

	public final Color getStrokeColor()
	{
		return getStroke().getColor();
	}

	public final void setStrokeColor(Color value)
	{

		getStroke().setColor(value);
	}

	public final Fill getFill()
	{
		// Same lazy creation as getStroke; setFilled and setFillColor therefore create the Fill if
		// needed.
		if (fill == null)
		{
			fill = new Fill(this);
		}
		return fill;
	}

	public final boolean getFilled()
	{
		return getFill().getOn();
	}

	public final void setFilled(boolean value)
	{

		getFill().setOn(value);
	}

	public final Color getFillColor()
	{
		return getFill().getColor();
	}

	public final void setFillColor(Color value)
	{

		getFill().setColor(value);
	}

	public final boolean hasImage() throws Exception
	{
		// canHaveImage is checked first because getImageData returns null when it is false.
		return canHaveImage() && getImageData().hasImage();
	}

	public final ImageData getImageData()
	{

		// Shapes that cannot hold an image get null rather than an empty ImageData.
		if (!canHaveImage())
		{
			return null;
		}
		if (imageData == null)
		{
			imageData = new ImageData(this, CollectionUtil.safeCast(getDocument(), Document.class));
		}
		return imageData;

	}

	public final OleFormat getOleFormat()
	{
		return getShapeProps().getOleFormat();
	}

	public final TextBox getTextBox()
	{
		if (textBox == null)
		{
			textBox = new TextBox(this);
		}
		return textBox;
	}

	public final TextPath getTextPath()
	{
		return getShapeProps().getTextPath();
	}

	public final Paragraph getFirstParagraph()
	{
		// Looks up child nodes of type 8; getLastParagraph passes index -1 to the same lookup.
		return (Paragraph)getChild(8, 0, false);
	}

	public final Paragraph getLastParagraph()
	{
		return (Paragraph)getChild(8, -1, false);
	}

	public final HorizontalRuleFormat getHorizontalRuleFormat()
	{
		// Null unless the shape is a horizontal rule; otherwise the format object is cached after
		// first use.
		return isHorizontalRule()
			? (horizontalRuleFormat == null) ? (horizontalRuleFormat = new HorizontalRuleFormat(this)) : horizontalRuleFormat
			: null;
	}

	final String getTitle3()
	{
		return (String)fetchShapeAttr(910);
	}

	final void setTitle3(String value)
	{
		// Null is rejected before the attribute is written; setDescription follows the same rule.
		CollectionUtil.checkNotNull((Object)value, "value");
		setShapeAttr(910, value);
	}

	final String getDescription()
	{
		return (String)fetchShapeAttr(919);
	}

	final void setDescription(String value)
	{
		CollectionUtil.checkNotNull((Object)value, "value");
		setShapeAttr(919, value);
	}

	final boolean hasAutoImageSize() throws Exception
	{
		// Same null guard as hasImage; true only for a linked image source.
		return canHaveImage() && getImageData().isLinkedSource();
	}

	final boolean hasOleObjectData()
	{
		return isOleType() && getOleFormat().getOleObjectData() != null;
	}

	public final SignatureLine getSignatureLine()
	{
		// The signature line exists only when getDirectShapeAttr(1983) returns non-null; the
		// wrapper is then cached.
		if (getDirectShapeAttr(1983) == null)
			return null;
		else
			return (signatureLine == null) ? (signatureLine = new SignatureLine(this)) : signatureLine;
	}

	@Override
	final int getRenderMode()
	{
		return super.getRenderMode();
	}

	final int getOleKind() throws Exception
	{
		// OLE types give 3, canvas types give 2 or 1 depending on isLink, and everything else
		// gives 0.
		if (isOleType())
		{
			return 3;
		}
		else if (isCanvasType())
		{
			return getOleFormat().isLink() ? 2 : 1;
		}
		return 0;
	}

	final PathCommand[] getCustomPaths()
	{
		return (PathCommand[])fetchShapeAttr(326);
	}

	final Point2[] getGeometryPaths()
	{
		return (Point2[])fetchShapeAttr(325);
	}

	final BitFlags[] getTextPathStyles()
	{
		return (BitFlags[])fetchShapeAttr(342);
	}

	final int getFormatAt(int index)
	{
		// Index n from 1 to 10 reads attribute 326 + n, so 4 reads 330; any other index throws
		// IllegalArgumentException.
		switch (index)
		{
			case 1:
				return (Integer)fetchShapeAttr(327);
			case 2:
				return (Integer)fetchShapeAttr(328);
			case 3:
				return (Integer)fetchShapeAttr(329);
			case 4:
				return (Integer)fetchShapeAttr(330);
			case 5:
				return (Integer)fetchShapeAttr(331);
			case 6:
				return (Integer)fetchShapeAttr(332);
			case 7:
				return (Integer)fetchShapeAttr(333);
			case 8:
				return (Integer)fetchShapeAttr(334);
			case 9:
				return (Integer)fetchShapeAttr(335);
			case 10:
				return (Integer)fetchShapeAttr(336);
			default:
				throw new IllegalArgumentException( "Specified argument was out of the range of valid values.\r\nParameter name: index");
		}
	}

	final ColorValue getFillColorValue()
	{
		Object num4;
		// An absent attribute and the value -1 both give BLACK_KEY.
		if ((num4 = getDirectShapeAttr(282)) != null
				&& (Integer)num4 != -1)
		{
			// The stored value has no alpha; force it opaque, then keep only the RGB parts.
			ColorValue color;
			return new ColorValue((color = new ColorValue(((Integer)num4 | 0xff000000))).getRed(), color.getGreen(), color.getBlue());
		}
		else
		{
			return ColorValue.BLACK_KEY;
		}
	}

	/**
	 * Each getter of this kind reads one attribute by numeric key and unboxes it, so a null stored
	 * value throws NullPointerException on unboxing.
	 */
	final int getWrapDistanceLeft()
	{
		return (Integer)fetchShapeAttr(339);
	}

	final int getWrapDistanceRight()
	{
		return (Integer)fetchShapeAttr(340);
	}

	final boolean getAttrFlag190()
	{
		return (Boolean)fetchShapeAttr(190);
	}

	final int getAttrIndex516()
	{
		return (Integer)fetchShapeAttr(516);
	}

	final ColorValue getShadowColor()
	{
		// Colors are resolved with this shape as context rather than returned as stored.
		return NodeUtils.resolveColor((ColorValue)fetchShapeAttr(513), this);
	}

	final ColorValue getShadowOffsetColor()
	{
		return NodeUtils.resolveColor((ColorValue)fetchShapeAttr(514), this);
	}

	final int getAttrIndex517()
	{
		return (Integer)fetchShapeAttr(517);
	}

	final int getAttrIndex518()
	{
		return (Integer)fetchShapeAttr(518);
	}

	final int getAttrIndex519()
	{
		return (Integer)fetchShapeAttr(519);
	}

	final int getAttrIndex520()
	{
		return (Integer)fetchShapeAttr(520);
	}

	final int getAttrIndex521()
	{
		return (Integer)fetchShapeAttr(521);
	}

	final int getAttrIndex524()
	{
		return (Integer)fetchShapeAttr(524);
	}

	final int getAttrIndex523()
	{
		return (Integer)fetchShapeAttr(523);
	}

	final int getAttrIndex522()
	{
		return (Integer)fetchShapeAttr(522);
	}

	final int getAttrIndex528()
	{
		return (Integer)fetchShapeAttr(528);
	}

	final int getAttrIndex529()
	{
		return (Integer)fetchShapeAttr(529);
	}

	final int getAttrIndex525()
	{
		return (Integer)fetchShapeAttr(525);
	}

	final int getAttrIndex526()
	{
		return (Integer)fetchShapeAttr(526);
	}

	final int getAttrIndex512()
	{
		return (Integer)fetchShapeAttr(512);
	}

	final boolean getAttrFlag765()
	{
		return (Boolean)fetchShapeAttr(765);
	}

	final int getAttrIndex720()
	{
		return (Integer)fetchShapeAttr(720);
	}

	final int getAttrIndex644()
	{
		return (Integer)fetchShapeAttr(644);
	}

	final int getAttrIndex645()
	{
		return (Integer)fetchShapeAttr(645);
	}

	final ColorValue getAttrColor647()
	{
		return (ColorValue)fetchShapeAttr(647);
	}

	final boolean hasExtrusion()
	{
		Shape shape = this;
		// True only when attribute 1984 or 1985 is set directly and extrusion is enabled in the
		// shape properties.
		if (shape.getDirectShapeAttr(1984) != null)
			return getExtrusionEnabled();
		else
		{
			Shape self = this;
			if (self.getDirectShapeAttr(1985) != null)
				return getExtrusionEnabled();
			else
				return false;
		}
	}

	final int getAttrIndex715()
	{
		return (Integer)fetchShapeAttr(715);
	}

	final int getAttrIndex716()
	{
		return (Integer)fetchShapeAttr(716);
	}

	final int getAttrIndex717()
	{
		return (Integer)fetchShapeAttr(717);
	}

	final int getAttrIndex718()
	{
		return (Integer)fetchShapeAttr(718);
	}

	final int getAttrIndex719()
	{
		return (Integer)fetchShapeAttr(719);
	}

	final int getAttrIndex705()
	{
		return (Integer)fetchShapeAttr(705);
	}

	final int getAttrIndex704()
	{
		return (Integer)fetchShapeAttr(704);
	}

	final int getAttrIndex723()
	{
		return (Integer)fetchShapeAttr(723);
	}

	final int getAttrIndex724()
	{
		return (Integer)fetchShapeAttr(724);
	}

	final int getAttrIndex725()
	{
		return (Integer)fetchShapeAttr(725);
	}

	final int getAttrIndex726()
	{
		return (Integer)fetchShapeAttr(726);
	}

	final boolean getAttrFlag766()
	{
		return (Boolean)fetchShapeAttr(766);
	}

	final int getAttrIndex727()
	{
		return (Integer)fetchShapeAttr(727);
	}

	final int getAttrIndex728()
	{
		return (Integer)fetchShapeAttr(728);
	}

	final int getAttrIndex729()
	{
		return (Integer)fetchShapeAttr(729);
	}

	final int getAttrIndex730()
	{
		return (Integer)fetchShapeAttr(730);
	}

	final boolean getAttrFlag767()
	{
		return (Boolean)fetchShapeAttr(767);
	}

	final int getAttrIndex722()
	{
		return (Integer)fetchShapeAttr(722);
	}

	final int getAttrIndex640()
	{
		return (Integer)fetchShapeAttr(640);
	}

	final int getAttrIndex641()
	{
		return (Integer)fetchShapeAttr(641);
	}

	final boolean getAttrFlag701()
	{
		return (Boolean)fetchShapeAttr(701);
	}

	final int getAttrIndex713()
	{
		return (Integer)fetchShapeAttr(713);
	}

	final ShapeEffect[] getEffectList()
	{
		return (ShapeEffect[])fetchShapeAttr(341);
	}

	final PaddingSet[] getPathList()
	{
		PaddingSet[] paths;
		// A stored list is used only when it is non-null and non-empty.
		if ((paths = (PaddingSet[])fetchShapeAttr(343)) != null && paths.length > 0)
			return paths;
		// No stored list: build a single entry from the shape's own bounds.
		PaddingSet padding = new PaddingSet();
		Shape self = this;
		// With width 100, height 50, left offset 10 and top offset 20 this gives top -100, left
		// -50, bottom -90 and right -30, all flagged false.
		padding.topMargin =new FlaggedValue2(-self.getShapeProps().getWidthValue(), false);
		self = this;
		padding.leftMargin = new FlaggedValue2(-self.getShapeProps().getHeightValue(), false);
		self = this;
		padding.bottomMargin = new FlaggedValue2(self.getShapeProps().getLeftOffset() - self.getShapeProps().getWidthValue(), false);
		self = this;
		padding.rightMargin = new FlaggedValue2(self.getShapeProps().getTopOffset() - self.getShapeProps().getHeightValue(), false);
		return new PaddingSet[] { padding };

	}

	final boolean getAttrFlag442()
	{
		return (Boolean)fetchShapeAttr(442);
	}

	final boolean isShapeTypeAllowed()
	{
		// True when a fallback render is needed or the shape type is 20.
		return needsFallbackRender() || getShapeType() == 20;
	}

	final boolean hasFillImageBytes() throws Exception
	{
		// getFill creates the Fill if absent, so this check can allocate one.
		return isNonImageShape() && ((ArrayUtil.isNotEmpty(getFill().getImageBytes())));
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final int getTextBoxWrapMode_ITextBox()
	{
		return getTextBox().getTextBoxWrapMode();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final int getTextboxLayoutFlow_ITextBox()
	{
		return getLayoutFlow();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final boolean hasVerticalTextFlow_ITextBox()
	{
		return hasVerticalTextFlow();
	}

	private boolean hasVerticalTextFlow()
	{
		// Flows 1, 2, 3 and 5 count as vertical, the same set isSizeFixed tests on the text box's
		// flow.
		switch (getLayoutFlow())
		{
			case 1:
			case 2:
			case 3:
			case 5:
				return true;
			default:
				return false;
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final byte getMarkupLanguage_ITextBox()
	{
		return getMarkupLanguage();
	}

	public final boolean hasChart()
	{
		// Chart links are kinds 6 and 13, the same kinds that canContain lets hold group-type
		// children.
		return getTextBoxLink() != null
				&& (getTextBoxLink().getKind() == 6
				|| getTextBoxLink().getKind() == 13);
	}

	public final boolean hasSmartArt()
	{
		return getTextBoxLink() != null
				&& getTextBoxLink().getKind() == 7;
	}

	public final void updateSmartArtDrawing() throws Exception
	{
		// Returns silently when there is no SmartArt or when the link is not a StyledShape.
		if (!hasSmartArt())
			return;
		StyledShape styledShape = CollectionUtil.safeCast(getTextBoxLink(), StyledShape.class);
		if (styledShape == null)
			return;
		ShapeRenderSettings renderSettings = new ShapeRenderSettings();
		// The document's warning callback is wrapped so that rendering warnings reach it.
		renderSettings.setWarningCallback(new WarningCallbackAdapter(getDocument().getWarningCallback()));
		DocumentContext documentContext1 = new DocumentContext(getDocument(), renderSettings);
		DocumentContext documentContext2 = documentContext1;
		ShapeContext shapeContext = new ShapeContext(documentContext2);
		Shape self = this;
		// The shape context is given the packed size of the shape's bounds in points before
		// rendering.
		shapeContext.setRevision(self.getBoundsInPointsRect().getSizePacked());
		styledShape.renderTo(shapeContext);
	}

	public final Chart getChart()
	{
		// Throws IllegalStateException through getChartWrapper when there is no chart; otherwise
		// returns chart 0 of the wrapper.
		return getChartWrapper().getChart(0);
	}

	private ChartWrapper getChartWrapper()
	{
		if (hasChart())
		{
			if (chartHolder == null)
			{
				// The link is cast to DocumentShape and the wrapper is cached for later calls.
				chartHolder = new ChartWrapper((DocumentShape)getTextBoxLink());
			}
			return chartHolder;
		}
		else
		{
			throw new IllegalStateException( "This Shape does not have a Chart.");
		}
	}

	/**
	 * Lazily created helpers, each filled in by its getter and reset to null by cloneInternal.
	 */
	private Stroke stroke;

	private Fill fill;

	private TextBox textBox;
	private ImageData imageData;
	private ChartWrapper chartHolder;
	private SignatureLine signatureLine;
	private HorizontalRuleFormat horizontalRuleFormat;

}
