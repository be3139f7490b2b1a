/*
 * Converts a legacy group shape and its children into a DrawingML group by recursing through
 * convertShape. A group (shape type -1) gets a new converter instance whose buildGroup rebuilds
 * it, and every other shape goes to VmlToDmlShapeConverter. buildGroup takes one of two paths. On
 * the wrapper path, a CanvasContainer of type 10 carries the group's outline and fill, and
 * children are scaled into its bounds. On the ordinary path, a CustomShapeProperties of type 9 or
 * 3 keeps the group's child coordinate space, and children keep their raw positions. Both paths
 * end with CustomGeometryConverter.applyBorderInset on the finished result. The instance fields
 * are set once at construction and only read afterwards, while the extension XML map is static and
 * shared by every instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Besides building groups, an instance serves as the WordArtHolder passed to
 * ShapeStyleHelper.applyOutline on the wrapper path.
 */
final class DrawingMlGroupShapeConverter implements WordArtHolder {
	private GroupShape group;
	/**
	 * Passed through from convertShape and reported by hasVisibleText.
	 */
	private boolean topLevelFlag;
	/**
	 * True only when the parent's loop marks this group as the first child of a nested legacy
	 * group; reported by isFloating.
	 */
	private boolean childGroupFlag;
	/**
	 * Handed unchanged to every recursive conversion, so the whole tree shares one state object.
	 */
	private DocumentShapeState context;
	/**
	 * This map is shared by all instances, is filled once, and is keyed by extension URI.
	 */
	private static EndMarkerMap<String> extensionXmlMap;

	static {
		extensionXmlMap = new EndMarkerMap<String>();
		extensionXmlMap.put("{F59B8463-F414-42e2-B3A4-FFEF48DC7170}",
				"<a:ext uri=\"{F59B8463-F414-42e2-B3A4-FFEF48DC7170}\" xmlns:a=\"http://purl.oclc.org/ooxml/drawingml/main\"> <a15:nonVisualGroupProps isLegacyGroup=\"0\" xmlns:a15=\"http://schemas.microsoft.com/office/drawing/2012/main\" /> </a:ext>");
	}

	private DrawingMlGroupShapeConverter(GroupShape group, boolean topLevelFlag, boolean childGroupFlag,
			DocumentShapeState context) {
		this.group = group;
		this.topLevelFlag = topLevelFlag;
		this.childGroupFlag = childGroupFlag;
		this.context = context;
	}

	/**
	 * Entry point for a single shape. The child-group flag starts false here, and only
	 * buildGroup's loop ever sets it for nested children.
	 */
	static ShapeBase convert(ShapeBase node, boolean topLevelFlag, DocumentShapeState context) throws Exception {
		return convertShape(node, topLevelFlag, false, context);
	}

	private static ShapeBase convertShape(ShapeBase node, boolean topLevelFlag, boolean childGroupFlag,
			DocumentShapeState context) throws Exception {
		if (node != null) {
			node.getMarkupLanguage();
		}
		// Shape type -1 marks a group. Groups recurse through buildGroup and every other shape
		// goes to VmlToDmlShapeConverter.
		if (node.getShapeType() == -1) {
			// Each group gets its own converter, so inside buildGroup the fields describe the
			// group being built while its children recurse with their own instances.
			return new DrawingMlGroupShapeConverter((GroupShape) node, topLevelFlag, childGroupFlag, context).buildGroup();
		}
		return VmlToDmlShapeConverter.convert((Shape) node, topLevelFlag, childGroupFlag, context);
	}

	@Override
	public final boolean isWordArt() {
		return false;
	}

	@Override
	public final boolean hasVisibleText() {
		// Returns the top-level flag given at construction rather than anything read from the
		// shape's text.
		return topLevelFlag;
	}

	@Override
	public final ShapeBase getShape() {
		return group;
	}

	@Override
	public final boolean isFloating() {
		// Returns the child-group flag given at construction.
		return childGroupFlag;
	}

	private GroupShape buildGroup() throws Exception {
		// Shape flags of 0 mark a legacy group.
		boolean isLegacyGroup = group.getShapeFlags() == 0;
		// The new group starts on the same document as the source. Attributes come from deepClone
		// results of the source's collections, and children are appended only after each has been
		// converted.
		GroupShape result = new GroupShape(group.getDocument(), (byte) 0);
		result.setShapeAttrs((PropertySource) group.getShapeAttrs().deepClone());
		result.setRunAttrs((RunAttrCollection) group.getRunAttrs().deepClone());

		// The first child is read only when children exist, so an empty group leaves this false
		// and can still take the wrapper path.
		boolean firstShapeIsConnector = (group.hasChildNodes()) && (((ShapeBase) group.getFirstChild()).isConnectorType());

		boolean useWrapper = (isLegacyGroup) && (group.isTopLevel());
		// The wrapper path is used only for a top-level legacy group whose first child is not a
		// connector and which has no flip.
		if ((useWrapper) && (!firstShapeIsConnector) && (group.getFlipOrientation() == 0)) {
			return buildWrappedGroup(result);
		}

		// Top-level groups get type 9 and nested ones type 3. A parent with shape flags 0 forces 9
		// as well.
		int groupShapeType = group.isTopLevel() ? 9 : 3;

		// safeCast yields null when the parent is not a GroupShape, and the type chosen above then
		// stands.
		GroupShape parentGroup = NodeUtils.safeCast(group.getParentNode(), GroupShape.class);
		if (parentGroup != null) {
			if (parentGroup.getShapeFlags() == 0) {
				groupShapeType = 9;
			}
		}
		CustomShapeProperties props = new CustomShapeProperties(groupShapeType);
		String shapeName = VmlToDmlShapeConverter.getShapeDisplayName(group);
		result.setShapeData(props);
		props.setName(shapeName);

		result.getLayoutDelegate().setHorizontalScale(group.getWidth(), false);
		result.getLayoutDelegate().setVerticalScale(group.getHeight(), false);

		props.setFlipOrientation(group.getFlipOrientation());
		props.setRotation(VmlToDmlShapeConverter.getRotationDegrees(group));

		// fetchShapeAttr must return an Integer or null here, or the cast throws.
		props.setBlackWhiteMode((Integer) group.fetchShapeAttr(772));
		props.setDetail(new GroupShapeNonVisualProps());
		props.getDetail().setNonVisualShapeProps(new GroupShapeNonVisualDrawingProps());
		props.getDetail().setNonVisualDrawingProps(new NonVisualDrawingProps());

		// This must follow the setters above, because applyLayoutFlags writes into the extension
		// list of the non-visual shape props created there.
		VmlToDmlShapeConverter.applyLayoutFlags(group, props.getDetail().getNonVisualShapeProps().getExtensionList());

		// Top-level groups get the nonVisualGroupProps extension with isLegacyGroup="0". Any
		// existing extension map is reused.
		if (group.isTopLevel()) {
			GroupShapeNonVisualDrawingProps topLevelFill = (GroupShapeNonVisualDrawingProps) props.getDetail().getNonVisualShapeProps();
			// Reusing an existing map keeps any extensions already present, including ones
			// applyLayoutFlags may have added. A new EndMarkerMap is created only when none
			// exists.
			topLevelFill.setExtensions(topLevelFill.hasExtensions() ? topLevelFill.getExtensions()
					: new EndMarkerMap<DrawingElement>());
			String extensionUri = "{F59B8463-F414-42e2-B3A4-FFEF48DC7170}";
			// The XML text comes from the shared static map, looked up with the same URI as the
			// key.
			topLevelFill.getExtensions().put(extensionUri,
					new DrawingElement(extensionUri, extensionXmlMap.get(extensionUri)));
		}
		// Only nested groups carry the name in their drawing properties.
		if (!group.isTopLevel()) {
			props.getDetail().getNonVisualDrawingProps().setName(shapeName);
		}
		Bounds bounds = (Bounds) props.getFormatStore();
		// The child offset and extent are copied unchanged, so children stay in the group's own
		// coordinate space.
		bounds.setChildOffsetX(group.getLayoutOriginX());
		bounds.setChildOffsetY(group.getLayoutOriginY());
		// The packed size holds the width in its low 32 bits and the height in its high 32 bits.
		// For example, (1000L << 32) | 2000 gives width 2000 and height 1000.
		bounds.setChildWidth((int) group.getCoordSizePacked());
		bounds.setChildHeight((int) (group.getCoordSizePacked() >>> 32));

		for (ShapeBase node : (Iterable<ShapeBase>) group.getChildNodes()) {
			// The child-group flag is set only for the first child of a nested legacy group.
			ShapeBase converted = convertShape(node, false, (isLegacyGroup) && (node.isFirstChild()) && (!group.isTopLevel()),
					this.context);

			ShapeProperties converterProps;
			// When the outline's fill has type 3, the outline is removed.
			if (((converterProps = NodeUtils.safeCast(converted.getShapeData(), ShapeProperties.class)) != null) && (converterProps.getLineFormat().getFill().getType() == 3)) {
				converterProps.setLineFormat((LineFormat) null);
			}
			// Fill properties are copied from the source node only for the first child of a legacy
			// group whose converted fill type is 0.
			if ((converterProps != null) && (isLegacyGroup) && (node.isFirstChild())
					&& (converterProps.getFillFormat().getFillType() == 0)) {
				ShapeStyleHelper.copyFillProperties((DecorationFormat) converterProps.getFillFormat(), node);
			}
			// Passing true copies child positions unscaled and without subtracting the group
			// origin.
			applyBounds(converted, node, props, true);
			// Children are appended in source order.
			result.appendChild(converted);
		}
		CustomGeometryConverter.applyBorderInset(result);
		return result;
	}

	private GroupShape buildWrappedGroup(GroupShape result) throws Exception {
		// The wrapper takes over the first child's outline and fill, unless that child is itself a
		// group.
		CanvasContainer wrapper = new CanvasContainer(10);
		result.setShapeData(wrapper);
		wrapper.setRotation(0.0D);
		wrapper.setName(VmlToDmlShapeConverter.getShapeDisplayName(group));
		wrapper.setFlipOrientation(0);

		result.getLayoutDelegate().setHorizontalScale(group.getWidth(), false);
		result.getLayoutDelegate().setVerticalScale(group.getHeight(), false);

		ShapeBase firstShape = (ShapeBase) group.getFirstChild();
		// shouldFillWrapper is read again in the loop below, where it decides whether the first
		// child may be skipped.
		boolean shouldFillWrapper = (firstShape != null) && (firstShape.getShapeType() != -1);
		if (shouldFillWrapper) {
			// The first child is wrapped in a holder only so its outline and fill can be read; the
			// child itself is converted, if at all, in the loop.
			WordArtHolder holder = VmlToDmlShapeConverter.create((Shape) firstShape, this.context);
			LineFormat target = ShapeStyleHelper.createOutline(holder, result);
			ShapeStyleHelper.applyOutline(target, result, this);
			AbstractShapeFill shape = (AbstractShapeFill) result.getShapeData();
			shape.setFillFormat(ShapeStyleHelper.createFill(holder, result));
			if (shape.getFillFormat().getFillType() == 0) {
				ShapeStyleHelper.copyFillProperties((DecorationFormat) shape.getFillFormat(), firstShape);
			}
			if (wrapper.getFormat().getGeometry().getFillType() == 3) {
				wrapper.setFormat((LineFormat) null);
			}
		} else {
			// With no usable first child, the wrapper gets a white fill and a black outline.
			wrapper.setFillFormat(new ShadingAdapter(com.drarorel.tika.asp.words.DmlColor.fromSolid(Color2.fromRgb(255, 255, 255))));
			wrapper.getFillFormat().setShape(result);

			LineFormat border = new LineFormat();
			border.setGeometry(new ShadingAdapter(com.drarorel.tika.asp.words.DmlColor.fromSolid(Color2.fromRgb(0, 0, 0))));
			ShapeStyleHelper.attachOutline(border, result);
		}
		for (ShapeBase shape : (Iterable<ShapeBase>) group.getChildNodes()) {
			// The first child is skipped when its style went into the wrapper, unless it still
			// needs its own shape.
			if ((shape.isFirstChild()) && (shouldFillWrapper) && (!ShapeStyleHelper.needsSeparateShape(shape))) {
				continue;
			}
			// On this path, children always get false for both the top-level flag and the
			// child-group flag, unlike on the ordinary path.
			ShapeBase converted = convertShape(shape, false, false, this.context);
			// Passing false makes positions relative to the group origin and scales them to the
			// wrapper's bounds.
			applyBounds(converted, shape, wrapper, false);
			result.appendChild(converted);
		}
		CustomGeometryConverter.applyBorderInset(result);
		return result;
	}

	private void applyBounds(ShapeBase converted, ShapeBase source, AbstractShapeContainer targetShape, boolean childGroup) {
		// The converted shape's transform is overwritten in place. Horizontal values use the
		// group's coordinate width and vertical values its coordinate height. For example, with
		// childGroup false, left 1500, origin 1000, coordinate width 2000 and target width 400,
		// the offset is 500 * 400 / 2000 = 100.
		ShapeTransform targetBounds = converted.getShapeData().getTransform();
		targetBounds.setOffsetX(scaleCoordinate(source.getLeft() - (childGroup ? 0.0D : group.getLayoutOriginX()),
				(int) group.getCoordSizePacked(), targetShape.getTransform().getWidth(), childGroup));
		targetBounds.setOffsetY(scaleCoordinate(source.getTop() - (childGroup ? 0.0D : group.getLayoutOriginY()),
				(int) (group.getCoordSizePacked() >>> 32), targetShape.getTransform().getHeight(), childGroup));
		targetBounds.setWidth(scaleCoordinate(source.getWidth(), (int) group.getCoordSizePacked(), targetShape.getTransform().getWidth(), childGroup));
		targetBounds.setHeight(scaleCoordinate(source.getHeight(), (int) (group.getCoordSizePacked() >>> 32), targetShape.getTransform().getHeight(), childGroup));
		// Attributes 4131 and 4132 receive the final width and height after scaling.
		converted.setShapeAttr(4131, targetBounds.getWidth());
		converted.setShapeAttr(4132, targetBounds.getHeight());
	}

	// Maps a coordinate from the group's child space to the target bounds.
	private static double scaleCoordinate(double value, double sourceLength, double targetLength, boolean childGroup) {
		// As an example, value 500 with source length 1000 and target length 200 gives 100. A zero
		// source length or zero value returns 0 rather than dividing.
		if (childGroup) {
			// With childGroup true the value passes through unchanged, even when sourceLength is
			// zero.
			return value;
		}
		if ((DoubleUtil.areEqual(sourceLength, 0.0D)) || (DoubleUtil.areEqual(value, 0.0D))) {
			return 0.0D;
		}
		return value * targetLength / sourceLength;
	}
}
