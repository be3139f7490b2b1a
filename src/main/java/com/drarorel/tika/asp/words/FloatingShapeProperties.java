package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FloatingShapeProperties extends PropertiesBase {
	FloatingShapeProperties(final LayoutPropertyPools owner, final boolean computeHash) {
		super(owner);
		if(computeHash) this.hashCode();
	}

	@Override
	public final boolean equals(final Object obj) {
		if(obj == this) {
			return true;
		} else if(!this.isEquivalent(obj)) {
			return false;
		} else {
			final FloatingShapeProperties other;
			if((this.distanceTop == (other = (FloatingShapeProperties)obj).distanceTop) & (this.distanceBottom == other.distanceBottom) & (this.distanceLeft == other.distanceLeft) & (this.distanceRight == other.distanceRight) & (this.positionX == other.positionX) & (this.positionXRelative == other.positionXRelative) & (this.positionY == other.positionY) & (this.positionYRelative == other.positionYRelative) & (this.horizontalAlignment == other.horizontalAlignment) & (this.horizontalOffset == other.horizontalOffset) & (this.verticalAlignment == other.verticalAlignment) & (this.verticalOffset == other.verticalOffset) & (this.wrapType == other.wrapType) & (this.orientation == other.orientation) & (this.allowOverlap == other.allowOverlap) & (this.wrapSide == other.wrapSide) & (this.width == other.width) & (this.height == other.height) & (this.flowMode == other.flowMode) & (this.anchorMode == other.anchorMode) & (this.horizontalAnchor == other.horizontalAnchor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	@Override
	protected final void addHashFields() {
		this.addHashInt(this.distanceTop);
		this.addHashInt(this.distanceBottom);
		this.addHashInt(this.distanceLeft);
		this.addHashInt(this.distanceRight);
		this.addHashInt(this.positionX);
		this.addHashInt(this.positionXRelative);
		this.addHashInt(this.positionY);
		this.addHashInt(this.positionYRelative);
		this.addHashInt(this.horizontalAlignment);
		this.addHashInt(this.horizontalOffset);
		this.addHashInt(this.verticalAlignment);
		this.addHashInt(this.verticalOffset);
		this.addHashInt(this.wrapType);
		this.addHashInt(this.orientation);
		this.addHashBoolean(this.allowOverlap);
		this.addHashInt(this.wrapSide);
		this.addHashInt(this.width);
		this.addHashInt(this.height);
		this.addHashInt(this.flowMode);
		this.addHashInt(this.anchorMode);
		this.addHashInt(this.horizontalAnchor);
	}

	final int getDistanceTop() {
		return this.distanceTop;
	}

	final void setDistanceTop(final int value) {
		this.checkNotFrozen();
		this.distanceTop = value;
	}
	final int getDistanceBottom() {
		return this.distanceBottom;
	}

	final void setDistanceBottom(final int value) {
		this.checkNotFrozen();
		this.distanceBottom = value;
	}
	final int getDistanceLeft() {
		return this.distanceLeft;
	}

	final void setDistanceLeft(final int value) {
		this.checkNotFrozen();
		this.distanceLeft = value;
	}

	final int getDistanceRight() {
		return this.distanceRight;
	}

	final void setDistanceRight(final int value) {
		this.checkNotFrozen();
		this.distanceRight = value;
	}

	final int getPositionX() {
		return this.positionX;
	}

	final void setPositionX(final int value) {
		this.checkNotFrozen();
		this.positionX = value;
	}

	final int getPositionXRelative() {
		return this.positionXRelative;
	}

	final void setPositionXRelative(final int value) {
		this.checkNotFrozen();
		this.positionXRelative = value;
	}

	final int getPositionY() {
		return this.positionY;
	}

	final void setPositionY(final int value) {
		this.checkNotFrozen();
		this.positionY = value;
	}

	final int getPositionYRelative() {
		return this.positionYRelative;
	}

	final void setPositionYRelative(final int value) {
		this.checkNotFrozen();
		this.positionYRelative = value;
	}

	final int getWrapSide() {
		return this.wrapSide;
	}

	final void setWrapSide(final int value) {
		this.checkNotFrozen();
		this.wrapSide = value;
	}

	final int getWrapType() {
		return this.wrapType;
	}

	final void setWrapType(final int value) {
		this.checkNotFrozen();
		this.wrapType = value;
	}

	final boolean isWrapTight() {
		return ((this.wrapType == '\u0004') | (this.wrapType == '\u0005'));
	}

	final int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	final void setHorizontalAlignment(final int value) {
		this.checkNotFrozen();
		this.horizontalAlignment = value;
	}

	final int getHorizontalOffset() {
		return this.horizontalOffset;
	}

	final void setHorizontalOffset(final int value) {
		this.checkNotFrozen();
		this.horizontalOffset = value;
	}

	final int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	final void setVerticalAlignment(final int value) {
		this.checkNotFrozen();
		this.verticalAlignment = value;
	}

	final boolean isVerticallyAligned() {
		switch(this.verticalAlignment) {
		case -1:
		case 0:
			return false;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	final int getVerticalOffset() {
		return this.verticalOffset;
	}

	final void setVerticalOffset(final int value) {
		this.checkNotFrozen();
		this.verticalOffset = value;
	}

	final int getOrientation() {
		return this.orientation;
	}

	final void setOrientation(final int value) {
		this.checkNotFrozen();
		this.orientation = value;
	}

	final boolean getAllowOverlap() {
		return this.allowOverlap;
	}

	final void setAllowOverlap(final boolean value) {
		this.checkNotFrozen();
		this.allowOverlap = value;
	}

	/** The frame width; 0 or less sizes the frame to its content. */
	final int getWidth() {
		return this.width;
	}

	final void setWidth(final int value) {
		this.checkNotFrozen();
		this.width = value;
	}

	/** The frame height: above 0 exact, 0 the content's, below 0 at least its magnitude. */
	final int getHeight() {
		return this.height;
	}

	final void setHeight(final int value) {
		this.checkNotFrozen();
		this.height = value;
	}

	/** 1 when the text flows around the frame, so an aligned frame stands out by its distance from the text. */
	final int getFlowMode() {
		return this.flowMode;
	}

	final void setFlowMode(final int value) {
		this.checkNotFrozen();
		this.flowMode = value;
	}

	/** What the vertical position is relative to: 0 the margin, 1 the page, 2 the paragraph. */
	final int getAnchorMode() {
		return this.anchorMode;
	}

	final void setAnchorMode(final int value) {
		this.checkNotFrozen();
		this.anchorMode = value;
	}

	/** What the horizontal position is relative to: 0 the column, 1 the margin, 2 the page. */
	final int getHorizontalAnchor() {
		return this.horizontalAnchor;
	}

	final void setHorizontalAnchor(final int value) {
		this.checkNotFrozen();
		this.horizontalAnchor = value;
	}

	final boolean isColumnRelative() {
		return this.horizontalAnchor == 0;
	}

	final boolean hasWrap() {
		return (this.wrapType != 0);
	}

	final boolean isWrapping() {
		return isWrapTypeWrapping(this.wrapType);
	}

	final boolean isRotated() {
		switch(this.orientation) {
		case 1:
		case 3:
		case 5:
			return true;
		default:
			return false;
		}
	}

	static FloatingShapeProperties copy(final FloatingShapeProperties source) {
		if (source == null) return new FloatingShapeProperties((LayoutPropertyPools)null, true);
		else {
			final FloatingShapeProperties result = new FloatingShapeProperties(source.getOwner(), false);
			result.setDistanceTop(source.distanceTop);
			result.setDistanceBottom(source.distanceBottom);
			result.setDistanceLeft(source.distanceLeft);
			result.setDistanceRight(source.distanceRight);
			result.setPositionX(source.positionX);
			result.setPositionXRelative(source.positionXRelative);
			result.setPositionY(source.positionY);
			result.setPositionYRelative(source.positionYRelative);
			result.setHorizontalAlignment(source.horizontalAlignment);
			result.setHorizontalOffset(source.horizontalOffset);
			result.setVerticalAlignment(source.verticalAlignment);
			result.setVerticalOffset(source.verticalOffset);
			result.setWrapType(source.wrapType);
			result.setOrientation(source.orientation);
			result.setAllowOverlap(source.allowOverlap);
			result.setWrapSide(source.wrapSide);
			result.setWidth(source.width);
			result.setHeight(source.height);
			result.setFlowMode(source.flowMode);
			result.setAnchorMode(source.anchorMode);
			result.setHorizontalAnchor(source.horizontalAnchor);
			return result;
		}
	}

	// Returns a shared default or the cached instance equal to the given properties.
	static FloatingShapeProperties normalize(FloatingShapeProperties props) {
		if (props == null) props = new FloatingShapeProperties((LayoutPropertyPools)null, true);
		if (props.getOwner() == null) return props;
		else if(props.isFrozen()) return props;
		else if(props.equals(LayoutParagraphFormat.defaultFrame)) return LayoutParagraphFormat.defaultFrame;
		else if(props.equals(LayoutTableFormat.defaultFrame)) return LayoutTableFormat.defaultFrame;
		else if(props.equals(ShapePlacementFormat.defaultFrame)) return ShapePlacementFormat.defaultFrame;
		else {
			FloatingShapeProperties cached;
			if((cached = NodeUtils.getCached(props.getOwner().frameCache, props)) == null) {
				cached = props;
				NodeUtils.putCached(props.getOwner().frameCache, props, cached);
			}
			return cached;
		}
	}

	// Zero for mode 2; otherwise the non-negative distance, negated for mode 0, scaled by 50.
	static int computeOffset(final int distance, int mode) {
		if(mode == 2) return 0;
		else {
			int offset;
			if((offset = Math.max(0, distance)) != 0 && mode == 0) offset = -offset;
			return offset * 50;
		}
	}

	static FloatingShapeProperties getFloaterProperties(final Object anchor) {
		Column column;
		if((column = NodeUtils.asType(anchor, Column.class)) != null) return column.getFormat().getFrame();
		else {
			LineBoxNode lineBox;
			if((lineBox = NodeUtils.asType(anchor, LineBoxNode.class)) != null) return ((LayoutParagraphFormat)lineBox.getFrameProps()).getFrameFormat(true);
			else {
				ShapeEntity shape;
				if((shape = NodeUtils.asType(anchor, ShapeEntity.class)) != null) return shape.getExtensionSpan().getFrame();
				else {
					LineNode cell;
					if((cell = NodeUtils.asType(anchor, LineNode.class)) != null) return ((LayoutParagraphFormat)((LineBoxNode)cell.getOwner()).getFrameProps()).getFrameFormat(true);
					else {
						BoxLayout box;
						if((box = NodeUtils.asType(anchor, BoxLayout.class)) != null) return ((Column)((RowBox)box.getOwner()).getOwner()).getFormat().getFrame();
						else {
							throw new IllegalArgumentException("Cannot get floater properties from the specified reference object.\r\nParameter name: anchor");
						}
					}
				}
			}
		}
	}

	static boolean isWrapTypeWrapping(final int wrapType) {
		switch(wrapType) {
		case 1:
		case 2:
		case 4:
		case 5:
			return true;
		case 0:
		case 3:
		default:
			return false;
		}
	}
	private int distanceTop;
	private int distanceBottom;
	private int distanceLeft;
	private int distanceRight;
	private int positionX;
	private int positionXRelative;
	private int positionY;
	private int positionYRelative;
	private int verticalOffset;
	private int verticalAlignment;
	private int horizontalOffset;
	private int horizontalAlignment;
	private int wrapType;
	private int orientation;
	private boolean allowOverlap;
	private int wrapSide;
	private int width;
	private int height;
	private int flowMode;
	private int anchorMode;
	private int horizontalAnchor;
}
