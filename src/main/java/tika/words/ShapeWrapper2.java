/*
 * Adapts a ShapeBase to the AbstractShape property API, keeping size and position in a lazily
 * created ShapeTransform and other settings in numbered shape attributes, docProps and the
 * subclass's own geometry. Most accessors branch on getKind(). Kinds 8 and 0 cast this to
 * DmlTypedShape and use its path geometry, kind 2 casts to ImageFillHolder for crop, brightness,
 * contrast and image effects, and other kinds fall back to a default or do nothing. Top-level
 * shapes keep name, description, title and hidden state in shape attributes, while the others read
 * them from docProps' DrawingProps. attachShape must run before any accessor that dereferences the
 * shape.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

import tika.words.internal.ExtensionList;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.Rect;
import tika.words.internal.RoundingKind;
import tika.words.internal.ShapeUtil;

abstract class ShapeWrapper2 extends AbstractShape
        implements ExtensionsHolder, Cloneable
{
	/**
	 * The backing shape, set by attachShape; syncGeometryAttrs is the one method that checks it
	 * for null.
	 */
	private ShapeBase shape;
	private ValueBase owner;
	/**
	 * Holds DrawingProps (through getPointFormat) and the fill format; the name, description and
	 * title accessors of non-top-level shapes dereference it unchecked, while getHidden and
	 * getShapeType test it for null first.
	 */
	private CloneableFormat docProps;
	/**
	 * Passed to ShapePresets.mapAlignment when reading the layout flow; setLayoutFlow does not use
	 * it.
	 */
	private boolean rtl;
	/**
	 * Null until getPageSetup calls initTransform, which subclasses may override; when the result
	 * is a TextTransform, the instanceof branches below switch to child extents and offsets.
	 */
	protected ShapeTransform transform;
	private ExtensionList<ElementProperties> extensions;

	/**
	 * Must be called before the accessors that use the shape; copy leaves the clone referring to
	 * this same shape.
	 */
	final void attachShape(ShapeBase shape) {
		this.shape = shape;
	}
	
	/**
	 * Mirrors x, y, width and height into attributes 4129–4132, but only for an attached shape
	 * that is not top-level. It is called from setPageSetup, so it sees the transform just
	 * installed.
	 */
	private void syncGeometryAttrs(ShapeTransform transform) {
		if (this.shape != null && !this.shape.isTopLevel()) {
			ShapeLayout3 layout = this.shape.getShapeAttrs();
			layout.setAttr(4129, transform.getX());
			layout.setAttr(4130, transform.getY());
			layout.setAttr(4131, transform.getWidth());
			layout.setAttr(4132, transform.getHeight());
		}
	}
	
	/**
	 * Stores the resolved width in points (attribute 4131) and in EMU (attribute 260), then gives
	 * the transform EMU for top-level shapes and points otherwise. At the standard 12700 EMU per
	 * point, 72 pt becomes 914400.
	 */
	@Override
	final void applyScaleWidth(double value, boolean flag) {
		double size = NodeUtils.resolveSize(this.shape, value, flag, "width");
		this.shape.setShapeAttr(4131, Double.valueOf(size));
		this.shape.setShapeAttr(260, (double)ShapeUtil.pointToEmu(size));
		getPageSetup().setWidth(MathUtil.toLength(this.shape.isTopLevel()?ShapeUtil.pointToEmu(size):size));
	}

	/**
	 * Height counterpart of applyScaleWidth, using attributes 4132 and 261.
	 */
	@Override
	final void applyScaleHeight(double value, boolean flag) {
		double size = NodeUtils.resolveSize(this.shape, value, flag, "height");
		this.shape.setShapeAttr(4132, Double.valueOf(size));
		this.shape.setShapeAttr(261, (double)ShapeUtil.pointToEmu(size));
		getPageSetup().setHeight(MathUtil.toLength(this.shape.isTopLevel()?ShapeUtil.pointToEmu(size):size));
	}
	
	/**
	 * Takes effect only when the transform is a TextTransform, where it sets child extent X;
	 * otherwise the value is dropped, though getPageSetup may still create a transform.
	 */
	@Override
	final void setLowWord(int value) {
		if (getPageSetup() instanceof TextTransform) {
			(((TextTransform)getPageSetup())).setChildExtentX(value);
		}
	}
	
	/**
	 * Child extent Y counterpart of setLowWord, ignored for a plain transform.
	 */
	@Override
	final void setHighWord(int value) {
		if (getPageSetup() instanceof TextTransform) {
			(((TextTransform)getPageSetup())).setChildExtentY(value);
		}
	}
	
	protected void initTransform() {
		this.transform = new ShapeTransform();
	}
	
	boolean isEditable() {
		return true;
	}
	
	/**
	 * Clones field by field through memberwiseClone, then replaces docProps and transform (when
	 * present) and the extension list with copies; shape, owner and rtl carry over as they are.
	 */
	ShapeWrapper2 copy(boolean deep, NodeListener listener) {
		ShapeWrapper2 clone = (ShapeWrapper2)this.memberwiseClone();
		if (this.docProps != null) {
			clone.docProps = this.docProps.copy();
		}

		if (this.transform != null) {
			clone.transform = this.transform.copy();
		}

		// This runs even when extensions is null, unlike the two guarded copies above.
		clone.extensions = AbstractExtensible.deepCopy(this.extensions);
		return clone;

	}
	
	abstract int getKind();
	
	/**
	 * For kinds 8 and 0, reads an inset from the path geometry: 129 left from firstLineIndent, 130
	 * top from spacingBefore, 131 right from lineSpacing, 132 bottom from spacingAfter. A stored
	 * 91440 gives 7.2 points; other kinds and ids give 0.0.
	 */
	private double getInternalMarginAttr(int attrId) {
		if (this.getKind() == 8 || this.getKind() == 0) {
			PropertySet props = ((DmlTypedShape)this).getPathGeometry();
			// stored values are divided by 12700 units per point
			switch (attrId) {
			case 129: 
				return ((double)props.getFirstLineIndent()) / 12700.0;
			case 130: 
				return ((double)props.getSpacingBefore()) / 12700.0;
			case 131: 
				return ((double)props.getLineSpacing()) / 12700.0;
			case 132: 
				return ((double)props.getSpacingAfter()) / 12700.0;
			}       
		}

		return 0.0;
	}

	/**
	 * Converts points with pointToEmu and writes the matching slot, first installing an empty
	 * StyleProperties when there is no geometry. For kinds 8 and 0 an unknown id still installs
	 * geometry but writes no slot; other kinds are ignored.
	 */
	private void setInternalMarginAttr(int attrId, double value) {
		if (this.getKind() == 8 || this.getKind() == 0) {
			int margin = ShapeUtil.pointToEmu(value);
			DmlTypedShape typedShape = (DmlTypedShape)this;
			if (typedShape.getGeometry() == null) {
				typedShape.setGeometry(new StyleProperties());
			}

			switch (attrId) {
			case 129: 
				typedShape.getPathGeometry().setFirstLineIndent(margin);
				break;
			case 130: 
				typedShape.getPathGeometry().setSpacingBefore(margin);
				break;
			case 131: 
				typedShape.getPathGeometry().setLineSpacing(margin);
				break;
			case 132: 
				typedShape.getPathGeometry().setSpacingAfter(margin);
				break;
			}

		}
	}

	/**
	 * Returns contrast (264) or brightness (265) from the first effect of type 15, cast to
	 * BrightnessContrast. Non-picture kinds, pictures without such an effect, and other ids all
	 * give 0.5.
	 */
	private double getPictureAdjust(int attrId) {
		double result = 0.5;
		if (this.getKind() == 2) {
			PictureData data = ((ImageFillHolder)this).getImageFill().getImageData();
			if (data.getEffects().size() > 0) {
				Iterator effectIterator = data.getEffects().iterator();
				Effect2 effect;
				while (effectIterator.hasNext()) {
					if ((effect = (Effect2)effectIterator.next()).getType() != 15) {
						continue;
					}

					switch (attrId) {
						case 264: 
							return ((BrightnessContrast)effect).getContrast();
						case 265: 
							return ((BrightnessContrast)effect).getBrightness();
					}
				}

			}
		}

		return result;
	}

	/**
	 * Edits the first type-15 effect, appending a new BrightnessContrast when there is none so
	 * that a later read finds the value. Nothing happens without a fill; an id other than 264 or
	 * 265 still appends the effect but sets nothing.
	 */
	private void setPictureAdjust(int attrId, double value) {
		if (this.getKind() == 2) {
			PictureFill fill = ((ImageFillHolder)this).getImageFill();
			if (fill != null) {
				PictureData data = fill.getImageData();
				Object adjust = null;
				int index;
				for(index = 0; ((index < data.getEffects().size())); ++index) {
					Effect2 effect = (Effect2)data.getEffects().get(index);
					if (effect.getType() == 15) {
						adjust = (BrightnessContrast)data.getEffects().get(index);
						break;
					}
				}

				if (adjust == null) {
					adjust = new BrightnessContrast();
					data.getEffects().add(((Effect2)adjust));
				}

				switch (attrId)
				{
					case 264: 
						((BrightnessContrast)adjust).setContrast(value);
						break;
					case 265: 
						((BrightnessContrast)adjust).setBrightness(value);
						break;
				}

			}
		}
	}

	/**
	 * True when any image effect has the given type; false for non-picture kinds or an empty list.
	 */
	private boolean hasEffect(int effectType) {
		boolean found = false;
		if (this.getKind() == 2) {
			PictureData data = ((ImageFillHolder)this).getImageFill().getImageData();
			if (data.getEffects().size() > 0) {
				Iterator effectIterator = data.getEffects().iterator();
				Effect2 effect;
				while (effectIterator.hasNext()) {
					if ((effect = (Effect2)effectIterator.next()).getType() != effectType) {
						continue;
					}

					found = true;
					break;
				}

			}
		}

		return found;
	}

	/**
	 * The value must be a Boolean. True appends a new effect without looking for an existing one,
	 * so two calls leave two entries: type 7 adds a LevelEffect at level 0.5, type 13 an
	 * EffectBiLevel, and other types nothing. False removes only the first effect of that type.
	 */
	private void setEffect(int effectType, Object value) {
		if (this.getKind() == 2) {
			PictureFill fill = ((ImageFillHolder)this).getImageFill();
			if (fill != null) {
				ArrayList effects = fill.getImageData().getEffects();
				if (((Boolean)value)) {
					Effect2 effect = null;
					switch (effectType)
					{
						case 7: 
							effect = new LevelEffect();
							((LevelEffect)effect).setLevel(0.5);
							break;
						case 13:
							effect = new EffectBiLevel();
							break;
					}

					if (effect != null) {
						effects.add(effect);
					}

					return;
				}

				for (int index = 0; index < effects.size(); index++) {
					if (((Effect2)effects.get(index)).getType() != effectType) {
						continue;
					}

					effects.remove(index);
					return;
				}

			}
		}
	}

	/**
	 * Reads a crop edge from the fill's matrix, rounded to five decimals: 256 top from M10, 257
	 * bottom from M11, 258 left from M00, 259 right from M01. A stored 0.1234567 reads as 0.12346;
	 * non-picture kinds give 0.0.
	 */
	private double getCropAttr(int attrId) {
		if (this.getKind() == 2) {
			Matrix crop = ((ImageFillHolder)this).getImageFill().getGeometry();
			switch (attrId)
			{
			case 256: 
				return toCropFraction(crop.getM10());
			case 257: 
				return toCropFraction(crop.getM11());
			case 258: 
				return toCropFraction(crop.getM00());
			case 259: 
				return toCropFraction(crop.getM01());
			}
		}

		return 0.0;
	}

	/**
	 * getCropBox returns null for non-picture kinds, which makes this a no-op; values are rounded
	 * before storing, with the same id-to-matrix mapping as getCropAttr.
	 */
	private void setCropAttr(int attrId, double value) {
		Matrix crop = this.getCropBox();
		if (crop == null) {
			return;
		}

		switch (attrId)
		{
		case 256: 
			crop.setM10(toCropFraction(value));
			break;
		case 257: 
			crop.setM11(toCropFraction(value));
			break;
		case 258: 
			crop.setM00(toCropFraction(value));
			break;
		case 259: 
			crop.setM01(toCropFraction(value));
			break;
		}
	}

	private Matrix getCropBox() {
		if (this.getKind() != 2) {
			return null;
		}

		return ((ImageFillHolder)this).getImageFill().getGeometry();
	}

	private static double toCropFraction(double value) {
		return MathUtil2.round(value, 5, RoundingKind.NEAREST);
	}

	/**
	 * Stores in attributes 4143–4146 how far the effect bounds reach past the shape bounds at a
	 * new rotation. The effect bounds are turned by the difference from the current rotation (30°
	 * to 90° turns them by 60°). Each side is truncated to int and clamped at 0 before conversion,
	 * so 2.7 becomes 2, and -1.5 becomes -1 and then 0.
	 */
	private void updateRotatedBounds(double degree) {
		double angle = MathUtil.normalizeAngle(degree);
		Rect rotated = this.shape.getRotatedBounds(angle);
		float delta = ((float)angle) - ((float)this.shape.getRotation());
		Rect effectBounds = ShapeUtil.rotateBounds(this.shape.getEffectBoundsRect(), delta);
		int left = ShapeUtil.convertDistance(Math.max(((int)(rotated.getLeft() - effectBounds.getLeft())), 0));
		int top = ShapeUtil.convertDistance(Math.max(((int)(rotated.getTop() - effectBounds.getTop())), 0));
		int right = ShapeUtil.convertDistance(Math.max(((int)(effectBounds.getRight() - rotated.getRight())), 0));
		int bottom = ShapeUtil.convertDistance(Math.max(((int)(effectBounds.getBottom() - rotated.getBottom())), 0));
		this.shape.setShapeAttr(4143, left);
		this.shape.setShapeAttr(4144, top);
		this.shape.setShapeAttr(4145, right);
		this.shape.setShapeAttr(4146, bottom);
	}
	
	@Override
	public ExtensionList<ElementProperties> getExtensions() {
		return this.extensions;
	}

	@Override
	public void setExtensions(ExtensionList<ElementProperties> value) {
		this.extensions = value;
	}

	/**
	 * Top-level shapes read attribute 896; others read the DrawingProps name, or an empty string
	 * when there is none, and need docProps to be set.
	 */
	@Override
	public String getName() {
		if (this.shape.isTopLevel()) {
			return (String)this.shape.fetchShapeAttr(896);
		}

		return (this.docProps.getPointFormat() == null)?"":this.docProps.getPointFormat().getName();
	}

	/**
	 * Non-top-level shapes get the name in DrawingProps, which is created on first use; attribute
	 * 896 is written for every shape.
	 */
	@Override
	public void setName(String value) {
		if (!this.shape.isTopLevel()) {
			if (this.docProps.getPointFormat() == null) {
				this.docProps.setPointFormat(new DrawingProps());
			}

			this.docProps.getPointFormat().setName(value);
		}

		this.shape.setShapeAttr(896, value);
	}

	/**
	 * Same split as getName, using attribute 897 and the DrawingProps description.
	 */
	@Override
	public String getAlternativeText() {
		if (this.shape.isTopLevel()) {
			return (String)this.shape.fetchShapeAttr(897);
		}

		return (this.docProps.getPointFormat() == null)?"":this.docProps.getPointFormat().getDescription();
	}

	/**
	 * Same write pattern as setName: the description goes into DrawingProps for non-top-level
	 * shapes, and attribute 897 is always written.
	 */
	@Override
	public void setAlternativeText(String value) {
		if (!this.shape.isTopLevel()) {
			if (this.docProps.getPointFormat() == null) {
				this.docProps.setPointFormat(new DrawingProps());
			}

			this.docProps.getPointFormat().setDescription(value);
		}

		this.shape.setShapeAttr(897, value);
	}

	/**
	 * Title follows the same read and write pattern, with attribute 4157.
	 */
	@Override
	public String getTitle() {
		if (this.shape.isTopLevel()) {
			return (String)this.shape.fetchShapeAttr(4157);
		}

		return (this.docProps.getPointFormat() == null)?"":this.docProps.getPointFormat().getTitle();
	}

	@Override
	public void setTitle(String value) {
		if (!this.shape.isTopLevel()) {
			if (this.docProps.getPointFormat() == null) {
				this.docProps.setPointFormat(new DrawingProps());
			}

			this.docProps.getPointFormat().setTitle(value);
		}

		this.shape.setShapeAttr(4157, value);
	}

	/**
	 * Top-level shapes read attribute 958 as a Boolean; others use the DrawingProps hidden flag
	 * and fall back to attribute 958 only when docProps or its DrawingProps is missing.
	 */
	@Override
	boolean getHidden() {
		if (this.shape.isTopLevel()) {
			return ((Boolean)this.shape.fetchShapeAttr(958)).booleanValue();
		}

		return (this.docProps == null || this.docProps.getPointFormat() == null)?((Boolean)this.shape.fetchShapeAttr(958)).booleanValue():this.docProps.getPointFormat().getHidden();
	}
	
	@Override
	public final boolean isHorizontalRule() {
		return false;
	}

	@Override
	public final boolean isWordArt() {
		return false;
	}

	@Override
	public final OleFormat getOleFormat() {
		return null;
	}

	@Override
	public final int getFlipOrientation() {
		return this.getPageSetup().getFlipOrientation();
	}

	@Override
	public final void setFlipOrientation(int value) {
		this.getPageSetup().setFlipOrientation(value);
	}

	/**
	 * The transform stores rotation as an Angle; it is returned in degrees.
	 */
	@Override
	public final double getRotation() {
		return this.getPageSetup().getRotation().toDegrees();
	}

	/**
	 * The effect overhang attributes are recomputed from the requested angle first, and the
	 * transform's angle is set afterwards.
	 */
	@Override
	public final void setRotation(double value) {
		this.updateRotatedBounds(value);
		this.getPageSetup().setRotation(Angle.ofDegrees(value));
	}

	@Override
	public final TextPath getTextPath() {
		return new TextPath(this.shape);
	}

	/**
	 * True only when this object is a DocumentSettings2 and either its shading or its columns
	 * value is set.
	 */
	@Override
	public final boolean getExtrusionEnabled() {
		DocumentSettings2 settings = ShapeUtil.castOrNull(this, DocumentSettings2.class);
		if (settings != null) {
			EffectFormat shading = settings.getShading();
			Scene3D columns = settings.getColumns();
			if (shading == null && columns == null) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * True when this is a FilledShape whose getBorders list holds an effect with type id 1, 2 or
	 * 6; the first match ends the scan.
	 */
	@Override
	public final boolean getShadowEnabled() {
		FilledShape filled = ShapeUtil.castOrNull(this, FilledShape.class);
		if (filled != null && filled.getBorders() != null) {
			Iterator<Effect> effectIterator = filled.getBorders().iterator();
			Effect effect;
			while (((effectIterator.hasNext())))
			{
				if ((effect = effectIterator.next()).getTypeId() == 1 || effect.getTypeId() == 6 || effect.getTypeId() == 2) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Kinds 3, 4, 5, 9, 10 and 12 give -1, and kind 2 gives 75. Kinds 0, 8 and 1 map their preset
	 * through BwModeParser.toShapeType. If such a shape is offset-positioned and the preset maps
	 * to 1, a docProps fill format that is a FlaggedFill with its flag set returns 202; otherwise
	 * it returns 1. Any other kind gives 0.
	 */
	@Override
	public final int getShapeType() {
		int shapeType = 0;
		if (this.getKind() != 3 && this.getKind() != 9 && this.getKind() != 10 && this.getKind() != 4 && this.getKind() != 5 && this.getKind() != 12) {
			if (this.getKind() == 2) {
				return 75;
			}

			if ((this.getKind() == 0) || (this.getKind() == 8) || (this.getKind() == 1)) {
				int presetType;
				presetType = BwModeParser.toShapeType(((DmlTypedShape)this).getHeader().getPresetType());
				if (!this.shape.isOffsetPositioned() || presetType != 1) {
					shapeType = presetType;
				}
				else {
					FlaggedFill flaggedFill = null;
					if (this.docProps != null && this.docProps.getFillFormat() != null) {
						flaggedFill = ShapeUtil.castOrNull(this.docProps.getFillFormat(), FlaggedFill.class);
					}

					shapeType = ((flaggedFill == null) || !flaggedFill.isFlag())?presetType:202;
				}
			}

			return shapeType;
		}

		return -1;
	}
	
	/**
	 * Creates the transform on first use, so the transform-based accessors never see null; after
	 * setPageSetup(null), the next call builds a fresh one.
	 */
	public final ShapeTransform getPageSetup()
	{
		if (this.transform == null) {
			this.initTransform();
		}

		return this.transform;
	}

	/**
	 * Installs the value as given and mirrors its geometry for non-top-level shapes, so a non-null
	 * value is needed once such a shape is attached.
	 */
	public final void setPageSetup(ShapeTransform value) {
		this.transform = value;
		this.syncGeometryAttrs(this.transform);
	}

	/**
	 * Ids 265 (brightness) and 264 (contrast) select the BrightnessContrast field that
	 * getPictureAdjust and setPictureAdjust read and write.
	 */
	@Override
	public final double getBrightness() {
		return this.getPictureAdjust(265);
	}

	@Override
	public final void setBrightness(double value) {
		this.setPictureAdjust(265, value);
	}

	@Override
	public final double getContrast() {
		return this.getPictureAdjust(264);
	}

	@Override
	public final void setContrast(double value) {
		this.setPictureAdjust(264, value);
	}


	/**
	 * Bi-level and grayscale are presence checks for effect types 7 and 13.
	 */
	@Override
	public final boolean getBiLevel() {
		return this.hasEffect(7);
	}

	@Override
	public final void setBiLevel(boolean value) {
		this.setEffect(7, value);
	}

	@Override
	public final boolean getGrayScale() {
		return this.hasEffect(13);
	}

	@Override
	public final void setGrayScale(boolean value) {
		this.setEffect(13, value);
	}

	@Override
	public final double getCropTop() {
		return this.getCropAttr(256);
	}

	@Override
	public final void setCropTop(double value) {
		this.setCropAttr(256, value);
	}

	@Override
	public final double getCropBottom() {
		return this.getCropAttr(257);
	}

	@Override
	public final void setCropBottom(double value) {
		this.setCropAttr(257, value);
	}

	@Override
	public final double getCropLeft() {
		return this.getCropAttr(258);
	}

	@Override
	public final void setCropLeft(double value) {
		this.setCropAttr(258, value);
	}

	@Override
	public final double getCropRight() {
		return this.getCropAttr(259);
	}


	@Override
	public final void setCropRight(double value) {
		this.setCropAttr(259, value);
	}

	@Override
	public final double getInternalMarginLeft() {
		return this.getInternalMarginAttr(129);
	}
	@Override
	public final void setInternalMarginLeft(double value) {
		this.setInternalMarginAttr(129, value);
	}

	@Override
	public final double getInternalMarginRight() {
		return this.getInternalMarginAttr(131);
	}


	@Override
	public final void setInternalMarginRight(double value) {
		this.setInternalMarginAttr(131, value);
	}

	@Override
	public final double getInternalMarginTop() {
		return this.getInternalMarginAttr(130);
	}

	@Override
	public final void setInternalMarginTop(double value) {
		this.setInternalMarginAttr(130, value);
	}


	@Override
	public final double getInternalMarginBottom() {
		return this.getInternalMarginAttr(132);
	}

	@Override
	public final void setInternalMarginBottom(double value) {
		this.setInternalMarginAttr(132, value);
	}

	/**
	 * True only for kinds 8 and 0 whose path geometry's getListInfo value is a DmlEmptyShape; a
	 * NoAutoFit or any other value reads as false.
	 */
	@Override
	public final boolean getFitShapeToText() {
		if ((this.getKind() == 8 || this.getKind() == 0) && (ShapeUtil.castOrNull(((DmlTypedShape)this).getPathGeometry().getListInfo(), DmlEmptyShape.class)) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Stores a DmlEmptyShape for true and a NoAutoFit for false, creating geometry first if it is
	 * absent; kinds other than 8 and 0 are ignored.
	 */
	@Override
	public final void setFitShapeToText(boolean value) {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return;
		}

		DmlTypedShape typedShape = (DmlTypedShape)this;
		if (typedShape.getGeometry() == null) {
			typedShape.setGeometry(new StyleProperties());
		}

		PropertySet props = typedShape.getPathGeometry();
		if (value) {
			props.setAutoFit(new DmlEmptyShape());
		}
		else {
			props.setAutoFit(new NoAutoFit());
		}
	}

	/**
	 * Kinds 8 and 0 map the leftIndent slot through mapAlignment together with rtl, and other
	 * kinds report 0; setLayoutFlow maps back with mapAnchor, which does not take rtl.
	 */
	@Override
	public final int getLayoutFlow() {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return 0;
		}

		return ShapePresets.mapAlignment(((DmlTypedShape)this).getPathGeometry().getLeftIndent(), this.rtl);
	}

	@Override
	public final void setLayoutFlow(int value) {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return;
		}

		DmlTypedShape typedShape = (DmlTypedShape)this;
		if (typedShape.getGeometry() == null) {
			typedShape.setGeometry(new StyleProperties());
		}

		typedShape.getPathGeometry().setLeftIndent(ShapePresets.mapAnchor(value));
	}

	/**
	 * Non-text kinds report 2; kinds 8 and 0 return the fontSize slot exactly as
	 * setTextBoxWrapMode stored it.
	 */
	@Override
	public final int getTextBoxWrapMode() {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return 2;
		}

		return ((DmlTypedShape)this).getPathGeometry().getFontSize();
	}

	@Override
	public final void setTextBoxWrapMode(int value) {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return;
		}

		DmlTypedShape typedShape = (DmlTypedShape)this;
		if (typedShape.getGeometry() == null) {
			typedShape.setGeometry(new StyleProperties());
		}

		typedShape.getPathGeometry().setFontSize(value);
	}
	
	/**
	 * Reads the level slot through ShapePresets.mapWrap for kinds 8 and 0, otherwise 0; setZOrder
	 * stores through mapFillMode.
	 */
	@Override
	final int getZOrder() {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return 0;
		}

		return ShapePresets.mapWrap(((DmlTypedShape)this).getPathGeometry().getLevel());
	}

	@Override
	final void setZOrder(int value) {
		if (this.getKind() != 8 && this.getKind() != 0) {
			return;
		}

		DmlTypedShape typedShape = (DmlTypedShape)this;
		if (typedShape.getGeometry() == null) {
			typedShape.setGeometry(new StyleProperties());
		}

		typedShape.getPathGeometry().setLevel(ShapePresets.mapFillMode(value));
	}
	
	/**
	 * With a TextTransform, kind 10 reports the shape width converted by pointToEmu, and other
	 * kinds report child extent X truncated to int; with a plain transform, the result is the
	 * transform width.
	 */
	@Override
	final int getLeftOffset() {
		if (this.getPageSetup() instanceof TextTransform) {
			if (this.getKind() == 10) {
				return ShapeUtil.pointToEmu(this.shape.getWidth());
			}

			return (int)((TextTransform)this.getPageSetup()).getChildExtentX();
		}

		return this.getWidthInt();
	}
	
	/**
	 * Vertical counterpart of getLeftOffset, using height and child extent Y.
	 */
	@Override
	final int getTopOffset() {
		if (this.getPageSetup() instanceof TextTransform) {
			if (this.getKind() == 10) {
				return ShapeUtil.pointToEmu(this.shape.getHeight());
			}

			return (int)((TextTransform)this.getPageSetup()).getChildExtentY();
		}

		return this.getHeightInt();
	}

	/**
	 * The cast truncates toward zero, so a width of 100.9 reads as 100.
	 */
	final int getWidthInt() {
		return (int)this.getPageSetup().getWidth();
	}

	final int getHeightInt() {
		return (int)this.getPageSetup().getHeight();
	}
	
	/**
	 * Reads child offset X for a TextTransform and the transform's X otherwise, the same field
	 * setWidthValue writes.
	 */
	@Override
	final int getWidthValue() {
		if (this.getPageSetup() instanceof TextTransform) {
			return (int)((TextTransform)this.getPageSetup()).getChildOffsetX();
		}
		else {
			return (int)this.getPageSetup().getX();
		}
	}

	@Override
	final void setWidthValue(int value) {
		if (this.getPageSetup() instanceof TextTransform) {
			(((TextTransform)this.getPageSetup())).setChildOffsetX(value);
		}
		else {
			this.getPageSetup().setX(value);
		}
	}

	/**
	 * Same choice as getWidthValue, for the vertical offset.
	 */
	@Override
	final int getHeightValue() {
		if (this.getPageSetup() instanceof TextTransform) {
			return (int)(((TextTransform)this.getPageSetup())).getChildOffsetY();
		}
		else {
			return (int)this.getPageSetup().getY();
		}
	}


	@Override
	final void setHeightValue(int value) {
		if (this.getPageSetup() instanceof TextTransform) {
			(((TextTransform)this.getPageSetup())).setChildOffsetY(value);
		}
		else {
			this.getPageSetup().setY(value);
		}
	}
	
	/**
	 * Top-level shapes read attribute 120 when it is present; other shapes read extension value 3
	 * from the fill format of the getTextBoxLink wrapper, and each step of that chain must be
	 * non-null. An absent value gives false.
	 */
	@Override
	boolean getAspectRatioLocked() {
		if (this.shape.isTopLevel()) {
			if (this.shape.getShapeAttrs().hasAttr(120)) {
				return ((Boolean)this.shape.getShapeAttrs().getAttr(120)).booleanValue();
			}
		}
		else {
			Object locked = this.shape.getTextBoxLink().docProps.getFillFormat().getExtensionList().getValue(3);
			if (locked != null) {
				return ((Boolean)locked).booleanValue();
			}
		}

		return false;
	}

	/**
	 * Top-level shapes also get attribute 120; extension value 3 on the linked wrapper's fill
	 * format is written for every shape, so that chain must resolve even at top level.
	 */
	@Override
	void setAspectRatioLocked(boolean value) {
		if (this.shape.isTopLevel()) {
			this.shape.getShapeAttrs().setAttr(120, value);
		}

		this.shape.getTextBoxLink().docProps.getFillFormat().getExtensionList().setValue(3, value);
	}

	@Override
	final ShapeFormat2 getFillFormat() {
		return null;
	}
	
	final Node getParentNode() {
		return this.shape.getParentNode();
	}
	
	final boolean isRtl() {
		return this.rtl;
	}

	final void setRtl(boolean value) {
		this.rtl = value;
	}

	final ValueBase getOwner() {
		return this.owner;
	}

	final void setOwner(ValueBase value) {
		this.owner = value;
	}

	final CloneableFormat getDocProps() {
		return this.docProps;
	}

	final void setDocProps(CloneableFormat value) {
		this.docProps = value;
	}

	final ShapeBase getShape() {
		return this.shape;
	}

	/**
	 * Field-by-field Object.clone used by copy; CloneNotSupportedException is rethrown as an
	 * unchecked IllegalStateException.
	 */
	protected Object memberwiseClone() {
		try {
			return this.clone();
		}
		catch(CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
