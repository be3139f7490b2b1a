/*
 * Stores a line's outline settings in a keyed property list and turns them into a render stroke.
 * As the typed accessors show, key 0 holds the width in EMU, 1 the miter limit, 2 the compound
 * type, 3 the cap, 4 the alignment flag, 5 the dash, 6 the join, 7 and 8 the two arrow ends, 9 the
 * fill source and 10 the extensions. Each new instance heads its list with the shared default
 * style, and bindShape or createStroke can swap that head for a shape's linked theme line or the
 * layout's line. Setters that change the width or whether the line is drawn also report the change
 * to the owning shape through updateWeight.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

class LineFormat extends BaseNode implements OutlineSettings {
	/**
	 * Every new line heads its property list with the one shared reference to DefaultLineStyle.
	 */
	LineFormat() {
		properties.setHead(defaultLine);
	}
	
	/**
	 * Works in a fixed order: fetch the layout's line, attach its fill to this line's owner shape,
	 * make it this line's head, then resolve the fill. Returns null when the resolved fill is
	 * empty, so callers must handle a missing stroke. The border scale is the width over 12700, so
	 * a 25400 EMU line gets a scale of 2.0.
	 */
	public final StrokeStyle createStroke(
			RenderContext2 target, boolean retina) throws Exception {
		LineFormat defauLine = target.getLayout().buildLine(target);
		defauLine.getGeometry().setShape(getGeometry().getOwner());
		// inheritFrom replaces the head set by the constructor, so this line stays headed by the
		// layout's line after the call returns.
		inheritFrom(defauLine);
		FillFormat2 fill = resolveStroke(target, defauLine);
		if (fill.isEmpty())
			return null;
		double width = computeWidth(defauLine, retina);
		StrokeStyle stroke = new StrokeStyle(fill, (float) width);
		applyGradientStops(stroke);
		applyEndCap(stroke);
		applyAlignment(stroke);
		getFill().applyTo(stroke);
		stroke.getBorders().setScale(
				((float) (width / 12700)));
		if (getHeadArrow() != null)
			getHeadArrow().applyTo(stroke);
		if (getTailArrow() != null)
			getTailArrow().applyTo(stroke);
		return stroke;
	}
	
	/**
	 * Clones the list with clone2, then, for each of keys 9, 5, 7, 8 and 10 that this line holds,
	 * replaces the cloned entry with the value returned by that object's own copy method.
	 */
	public final LineFormat copy() {
		LineFormat copy = new LineFormat();
		if (properties != null)
			copy.properties = properties.clone2();
		if (hasProperty(9)) {
			FormatSource fill = getGeometry().copy();
			copy.setProperty(9, fill);
		}
		if (hasProperty(5)) {
			LineDash fill = getFill().copy();
			copy.setProperty(5, fill);
		}
		if (hasProperty(7)) {
			ArrowHead arrow = (ArrowHead) 
					getHeadArrow().copy();
			copy.setProperty(7, arrow);
		}
		if (hasProperty(8)) {
			ContentNode arrow = (ContentNode) 
					getTailArrow().copy();
			copy.setProperty(8, arrow);
		}
		if (hasProperty(10)) {
			copy.setExtensions(copyExtensions());
		}
		return copy;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!NodeUtils.isSameType(this, o))
			return false;
		LineFormat subline = (LineFormat) o;
		boolean same = true;
		for (int key : new int[] { 
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }) {
			same &= NodeUtils.areEqual(
					getProperty(key), subline.getProperty(key));
			if (!same)
				break;
		}
		return same;
	}
	
	@Override
	public int hashCode() {
		Object obj;
		int code = 0;
		for (int key : new int[] { 
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }) {
			if ((obj = getProperty(key)) != null)
				code ^= obj.hashCode();
		}
		return code;
	}
	
	/**
	 * Passes the colour to the fill source under key 9, and does nothing when getGeometry returns
	 * null.
	 */
	public final void applyTo(com.drarorel.tika.asp.words.DmlColor f) {
		if (getGeometry() != null)
			getGeometry().applyTo(f);
	}
	
	/**
	 * getProperty and hasProperty go through getRawItem and hasItem, while the typed accessors
	 * below read with getItem. equals, hashCode, copy and the own-fill test in updateWeight use
	 * the first pair.
	 */
	final Object getProperty(int index) {
		return properties.getRawItem(index);
	}
	
	final boolean hasProperty(int index) {
		return properties.hasItem(index);
	}
	
	/**
	 * Replaces the head with the style linked from the given shape's theme line reference.
	 */
	final void bindShape(Shape body) {
		properties.setHead(new LinkedStyle(body));
	}
	
	private void inheritFrom(LineFormat sub) {
		properties.setHead(new StyleRef(sub.properties));
	}
	
	private void setProperty(int index, Object value) {
		properties.setItem(index, value);
	}
	
	private Object getRawProperty(int index) {
		return properties.getItem(index);
	}
	
	/**
	 * Runs only when getProperty(9) is null. It builds a fill that matches the current fill type:
	 * 0 gives DecorationFormat, 1 gives GradientFillFormat, 4 gives PatternFillFormat and any
	 * other type gives ShadingAdapter. It reports a weight change from 0 to the current width in
	 * points, attaches the current owner shape and stores the fill under key 9. The setters call
	 * it first, so they change an object held under this line's own key.
	 */
	private void ensureFill() {
		Object format;
		if ((format = getProperty(9)) == null) {
			FormatSource fill;
			switch (getGeometry().getFillType()) {
				case 0:
					fill = new DecorationFormat();
					break;
				case 1:
					fill = new GradientFillFormat();
					break;
				case 4:
					fill = new PatternFillFormat();
					break;
				case 5:
					fill = new ShadingAdapter();
					break;
				default:
					fill = new ShadingAdapter();
					break;
			}
			updateWeight(0.0, getWidthRaw() / 12700);
			fill.setShape(getGeometry().getOwner());
			setProperty(9, fill);
		}
	}
	
	private void applyAlignment(StrokeStyle stroke) {
		stroke.setAlignment(getAlign() ? 1 : 0);
	}
	
	/**
	 * Uses this line's fill source, else the given line's, else a new NoShading, and asks that
	 * source to build the fill for the target.
	 */
	private FillFormat2 resolveStroke(RenderContext2 target, 
			LineFormat occupied) throws Exception {
		FormatSource format;
		if ((format = getGeometry()) == null && occupied != null)
			format = occupied.getGeometry();
		if (format == null)
			format = new NoShading();
		return format.createFill(target);
	}
	
	/**
	 * Takes the given line's width only when this line has no own key 0. Example: with no own
	 * width and a layout width of 0, retina false raises the width to MIN_WIDTH, while retina true
	 * keeps 0.
	 */
	private double computeWidth(LineFormat line, boolean retina) {
		double width = !hasProperty(0) && 
				line != null ? line.getWidthRaw() : getWidthRaw();
		if (!retina && width < MIN_WIDTH)
			width = MIN_WIDTH;
		return width;
	}
	
	/**
	 * Cap 0 sets the start, end and dash caps to 2. Cap 1 sets them to 1, 1 and 0, and cap 2 sets
	 * all three to 0. Any other value throws before the border spacing is touched.
	 */
	private void applyEndCap(StrokeStyle stroke) {
		switch (getCap()) {
			case 0:
				stroke.setStartCap(2);
				stroke.setEndCap(2);
				stroke.setDashCap(2);
				break;
			case 1:
				stroke.setStartCap(1);
				stroke.setEndCap(1);
				stroke.setDashCap(0);
				break;
			case 2:
				stroke.setStartCap(0);
				stroke.setEndCap(0);
				stroke.setDashCap(0);
				break;
			default:
				throw new IllegalArgumentException();
		}
		stroke.getBorders().setSpacing(convertJoinType(getCap()));
	}
	
	/**
	 * Called from applyEndCap with the cap value; it maps 0 to 2, 1 to 0 and 2 to 1, and throws
	 * for anything else.
	 */
	private static int convertJoinType(int type) {
		switch (type) {
			case 0:
				return 2;
			case 1:
				return 0;
			case 2:
				return 1;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
		}
	}
	
	/**
	 * Compound 0 selects the two stops {0, 1} and 1 selects four evenly spaced stops. Compound 2
	 * and 3 select the two uneven four-stop arrays and 4 selects the six-stop array; any other
	 * value throws.
	 */
	private void applyGradientStops(StrokeStyle stroke) {
		switch (getCompound()) {
			case 0:
				stroke.setCompoundArray(STOPS_2);
				break;
			case 1:
				stroke.setCompoundArray(STOPS_4_EVEN);
				break;
			case 2:
				stroke.setCompoundArray(STOPS_4_A);
				break;
			case 3:
				stroke.setCompoundArray(STOPS_4_B);;
				break;
			case 4:
				stroke.setCompoundArray(STOPS_6);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final boolean getOn() {
		if (getGeometry() == null || getGeometry().getFillType() != 3)
			return true;
		return false;
	}
	
	@Override
	public final void setOn(boolean value) {
		ShapeBase parent = (getGeometry() != null) ?
				getGeometry().getOwner() : null;
		if (value) {
			if ((getGeometry() == null) || getGeometry().
					getFillType() != 3)
				return;
			properties.remove(9);
			if (getGeometry() != null)
				getGeometry().setShape(parent);
			return;
		}
		if ((getGeometry() != null) && getGeometry().
				getFillType() != 3) {
			updateWeight(getWidthRaw() / 12700, 0.0);
		}
		setProperty(9, new NoShading());
		getGeometry().setShape(parent);
	}
	
	// 线宽以 EMU 保存，12700 EMU 为 1 磅
	@Override
	public final double getWeight() {
		return getWidthRaw() / 12700.0;
	}
	
	@Override
	public final void setWeight(double value) {
		if (value < 0.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		if (getOn()) {
			updateWeight(getWidthRaw() / 12700, value);
		}
		setWidthRaw(NodeUtils.pointsToEmus(value));
	}
	
	/**
	 * Both arguments are weights in points. The method does nothing unless a fill source with an
	 * owner shape exists.
	 */
	final void updateWeight(double last, double weight) {
		if (getGeometry() != null && getGeometry().getOwner() != null) {
			// The NoShading stored under key 9 of the shared default style, used to tell an
			// inherited default fill from any other fill.
			NoShading none = (NoShading) DefaultLineStyle.getDefault().
					getRawItem(9);
			// 未设置自己的填充且继承的填充不是默认值时，图片形状不调整
			boolean inherit = getProperty(9) == null && 
					!NodeUtils.isSame(getGeometry(), none);
			if (!inherit || !getGeometry().getOwner().isImage()) {
				SfntReader.applyImageOffset(
						getGeometry().getOwner(), last, weight);
			}
		}
	}
	
	@Override
	public final Color2 getColor() {
		return getGeometry().getForeColor();
	}
	
	@Override
	public final void setColor(Color2 value) {
		ensureFill();
		getGeometry().setForeColor(value);
	}
	
	@Override
	public final Color2 getBackColor() {
		return getGeometry().getBackColor();
	}
	
	@Override
	public final void setBackColor(Color2 value) {
		ensureFill();
		if (getGeometry().getFillType() == 4)
			getGeometry().setBackColor(value);
	}
	
	@Override
	public final int getDashStyle() {
		if (getFill().getType() == 1)
			return ((LineDashStyle) getFill()).getDashType();
		return 0;
	}
	
	@Override
	public final void setDashStyle(int value) {
		if (hasProperty(5) && getFill().getType() == 1)
			((LineDashStyle) getFill()).setDashType(value);
		LineDashStyle dash = new LineDashStyle();
		dash.setDashType(value);
		setProperty(5, dash);
	}
	
	@Override
	public final int getJoinStyle() {
		return getJoin();
	}
	
	@Override
	public final void setJoinStyle(int value) {
		setJoin(value);
	}
	
	@Override
	public final int getEndCap() {
		return getCap();
	}
	
	@Override
	public final void setEndCap(int value) {
		setCap(value);
	}
	
	@Override
	public final int getLineStyle() {
		return getCompound();
	}
	
	@Override
	public final void setLineStyle(int value) {
		setCompound(value);
	}
	
	@Override
	public final int getStartArrowType() {
		return getHeadArrow().getType();
	}
	
	@Override
	public final void setStartArrowType(int value) {
		ensureArrow(7);
		getHeadArrow().setType(value);
	}
	
	@Override
	public final int getStartArrowWidth() {
		return getHeadArrow().getWidth();
	}
	
	@Override
	public final void setStartArrowWidth(int value) {
		ensureArrow(7);
		getHeadArrow().setWidth(value);
	}
	
	@Override
	public final int getStartArrowLength() {
		return getHeadArrow().getLength();
	}
	
	@Override
	public final void setStartArrowLength(int value) {
		ensureArrow(7);
		getHeadArrow().setLength(value);
	}
	
	@Override
	public final int getEndArrowType() {
		return getTailArrow().getType();
	}
	
	@Override
	public final void setEndArrowType(int value) {
		ensureArrow(8);
		getTailArrow().setType(value);
	}
	
	@Override
	public final int getEndArrowWidth() {
		return getTailArrow().getWidth();
	}
	
	@Override
	public final void setEndArrowWidth(int value) {
		ensureArrow(8);
		getTailArrow().setWidth(value);
	}
	
	@Override
	public final int getEndArrowLength() {
		return getTailArrow().getLength();
	}
	
	@Override
	public final void setEndArrowLength(int value) {
		ensureArrow(8);
		getTailArrow().setLength(value);
	}
	
	/**
	 * Acts only when this line has no own value under the key: it copies what getHeadArrow or
	 * getTailArrow returns now and stores the copy there. Keys other than 7 and 8 are ignored.
	 */
	private void ensureArrow(int index) {
		if (!hasProperty(index))
			switch (index) {
				case 7:
					ArrowHead head = (ArrowHead) getHeadArrow().copy();
					setProperty(7, head);
					break;
				case 8:
					ContentNode tail = (ContentNode) getTailArrow().copy();
					setProperty(8, tail);
			}
	}
	
	@Override
	public final double getOpacity() {
		return getGeometry().getOpacity();
	}
	
	@Override
	public final void setOpacity(double value) {
		if (value < 0.0 || value > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		ensureFill();
		ShapeProperties w;
		if (Color2.areEqual(getGeometry().getForeColor(), 
				Color2.EMPTY) && (w = (ShapeProperties) 
						getGeometry().getOwner().getShapeData()).getShapeStyle() != null) {
			// Only a solid line fill holds one colour strategy to take from the line style reference.
			if (getGeometry() instanceof ShadingAdapter)
				((ShadingAdapter) getGeometry()).setStrategy(w.getShapeStyle().getLineRef().getFormatData());
		}
		getGeometry().setOpacity(value);
	}
	
	@Override
	public final byte[] getImageBytes() throws Exception {
		return getGeometry().getImageBytes();
	}
	
	@Override
	public final int getFillKind() {
		switch (getGeometry().getFillType()) {
			case 4:
				return 1;
			case 0:
				if ((((DecorationFormat) getGeometry()).
						getStretch() instanceof DecorationStyleA))
					return 2;
				return 3;
			case 5:
				return 0;
			default:
				return 0;
		}
	}

	@Override
	public EndMarkerMap<DrawingElement> getExtensions() {
		return (EndMarkerMap<DrawingElement>) getRawProperty(10);
	}

	@Override
	public void setExtensions(EndMarkerMap<DrawingElement> value) {
		setProperty(10, value);
	}

	final FormatSource getGeometry() {
		return (FormatSource) getRawProperty(9);
	}

	final void setGeometry(FormatSource value) {
		setProperty(9, value);
	}

	/**
	 * Unboxes the stored Double, so a key 0 that resolves to null throws NullPointerException; the
	 * int and boolean getters below behave the same way.
	 */
	final double getWidthRaw() {
		return ((Double) getRawProperty(0)).doubleValue();
	}

	final void setWidthRaw(double value) {
		setProperty(0, value);
	}

	final double getMiterLimit() {
		return (double) getRawProperty(1);
	}

	final void setMiterLimit(double value) {
		setProperty(1, value);
	}

	final int getCompound() {
		return (int) getRawProperty(2);
	}

	final void setCompound(int value) {
		setProperty(2, value);
	}

	final int getCap() {
		return (int) getRawProperty(3);
	}

	final void setCap(int value) {
		setProperty(3, value);
	}

	final boolean getAlign() {
		return (boolean) getRawProperty(4);
	}

	final void setAlign(boolean value) {
		setProperty(4, value);
	}

	final LineDash getFill() {
		return (LineDash) getRawProperty(5);
	}

	final void setFill(LineDash value) {
		setProperty(5, value);
	}

	final int getJoin() {
		return (int) getRawProperty(6);
	}

	final void setJoin(int value) {
		setProperty(6, value);
	}

	final ArrowHead getHeadArrow() {
		return (ArrowHead) getRawProperty(7);
	}

	final void setHeadArrow(ArrowHead value) {
		setProperty(7, value);
	}

	final ContentNode getTailArrow() {
		return (ContentNode) getRawProperty(8);
	}

	final void setTailArrow(ContentNode value) {
		setProperty(8, value);
	}
	
	final int getPropertyCount() {
		return properties.getCount();
	}
	
	/**
	 * Starts as a PropertyMap; the constructor, bindShape and inheritFrom each replace its head.
	 */
	private NodeArrayList properties = new PropertyMap();
	/**
	 * Stop positions between 0 and 1, chosen by applyGradientStops from the compound type.
	 */
	private static float[] STOPS_4_EVEN = new float[] {
			0.0f, 0.33333334f, 0.6666667f, 1.0f }, STOPS_2 = 
			new float[] { 0.0f, 1.0f }, STOPS_4_A = 
			new float[] { 0.0f, 0.6f, 0.8f, 1.0f }, STOPS_4_B = 
			new float[] { 0.0f, 0.2f, 0.4f, 1.0f }, STOPS_6 = 
			new float[] { 0.0f, 0.16666667f, 
			0.33333334f, 0.6666667f, 0.8333333f, 1.0f };
	/**
	 * Thinnest width, 0.14 points converted to EMU, that a non-retina stroke is given.
	 */
	private static double MIN_WIDTH = NodeUtils.pointsToEmus(0.14);
	/**
	 * One shared reference to the default style, set as the head by every new LineFormat.
	 */
	private static ListNode defaultLine = new StyleRef(DefaultLineStyle.getDefault());
	
	/**
	 * 形状所引用的文档线条样式中的属性
	 */
	static final class LinkedStyle implements ListNode, Cloneable {
		/**
		 * Reads the line reference index from the shape's style. An index of 0, or a document
		 * without a theme, gives a fresh LineFormat; any other index n takes the theme's line
		 * style n - 1, so index 3 uses getLineStyle(2). The reference's format data is applied to
		 * that returned line before its list is kept. The shape data must be ShapeProperties with
		 * a shape style.
		 */
		public LinkedStyle(Shape owner) {
			ShapeProperties properties;
			int index = (properties = (ShapeProperties) 
					owner.getShapeData()).getShapeStyle().getLineRef().getIndex();
			ColorContext manager = owner.getDocument().getThemeOrNull();
			LineFormat line;
			if (index == 0 || manager == null)
				line = new LineFormat();
			else
				line = manager.getLineStyle(index - 1);
			line.applyTo(properties.getShapeStyle().getLineRef().getFormatData());
			this.store = line.properties;
		}
		
		@Override
		public final NodeArrayList getList() {
			return store;
		}
		
		@Override
		public final ListNode getNextNode() {
			LinkedStyle copy = (LinkedStyle) memberwiseClone();
			if (store != null)
				copy.store = store.clone2();
			return copy;
		}
		
		/**
		 * The class implements Cloneable, so the catch only satisfies the checked exception.
		 */
		private Object memberwiseClone() {
			try {
				return clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
		
		private NodeArrayList store;
	}
}
