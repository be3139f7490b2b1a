/*
 * Holds every CSS property object, keyed by property name, for one CSS version. The constructor
 * fills the map, then builds four separate border-width objects returned as defaults. getStyle
 * looks up any name and falls back to a fresh SimpleProperty, while the typed getters cast the
 * registered entry to its concrete class. Shorthand properties are also collected, in registration
 * order, in a list exposed to callers.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

/**
 * Container class for CSS styles.
 */
final class StyleSheet
{
	/**
	 * Creates the style sheet and registers all known style properties.
	 * @param cssVersion Determines if CSS2 style list should be used
	 */
	StyleSheet(int cssVersion)
	{
		// Only the value 2 selects CSS2 mode; any other version, including 0 or 3, runs with
		// css2Mode false.
		boolean css2Mode = (cssVersion == 2);
  		// styleMap and styleList are created by their field initializers before this constructor
  		// body runs, so initStyles can register into them here.
  		initStyles(css2Mode);
		
		// These four width objects are always built with false, whatever the version, and are
		// never put into the map, so they differ from the registered width styles built with
		// css2Mode.
		borderTopWidth = new TopBorderWidthAttr(false);
        borderRightWidth = new RightBorderWidthAttr(false);		
   		borderBottomWidth = new BorderBottomWidthProperty(false);
   		borderLeftWidth = new LeftBorderWidthAttr(false);
	}

	/**
	 * A name not in the map gets a new SimpleProperty on each call; it is not stored, so two calls
	 * for the same unknown name return different objects.
	 */
	final AbstractStyle getStyle(String styleName)
	{
		MessageFormatter.requireNonNull(styleName, MessageFormatter.describe(styleName));
		
		AbstractStyle style;
		
		if ((style = CollectionUtil.getValue(styleMap, styleName)) == null)
			style = new SimpleProperty(styleName);
		
		return style;
	}

	/**
	 * Each register call inserts by name, so a later style with the same name replaces an earlier
	 * one in the map. Styles given "this" receive the sheet while it is still being filled, when
	 * only styles registered before them are present.
	 */
	private void initStyles(boolean css2Mode)
	{
		register(new BackgroundAttachmentProperty());
		register(new BackgroundColorProperty());
		register(new BackgroundImageProperty());
		register(new BackgroundPositionProperty());
		register(new BackgroundRepeatProperty());
		// The background shorthand is registered after the five background longhands it groups.
		register(new BackgroundShorthand(this));
		
		// The margin, padding and other length properties take css2Mode, so their behaviour
		// depends on the version chosen in the constructor.
		register(new MarginLeftRule(css2Mode));
		register(new MarginRightRule(css2Mode));
		register(new MarginTopRule(css2Mode));
		register(new MarginBottomRule(css2Mode));
		
		register(new PaddingLeftProperty(css2Mode));
		register(new PaddingRightProperty(css2Mode));
		register(new PaddingTopProperty(css2Mode));
		register(new PaddingBottomProperty(css2Mode));
		
		register(new ListStyleTypeRule());
		register(new ListStylePositionRule());
		register(new ListStyleImageRule());
		// ListStyleRule follows the three list-style longhands and is given this sheet.
		register(new ListStyleRule(this));
		
		register(new ColorProperty());	  		

		register(new DirectionProperty());
		
		register(new OrphansProperty());
		
		register(new PageBreakInsideProperty());
  		register(new PageBreakAfterProperty());
   		register(new PageBreakBeforeProperty());
		register(new TextAlignProperty());
		register(new TextIndentProperty(css2Mode));
		
		register(new WidowsProperty());
		register(new WritingModeProperty());
		// MarginRule comes well after the four margin longhands, which are already in the map by
		// this point.
		register(new MarginRule(this));
		register(new PaddingShorthand(this));
		register(new UnicodeBidiProperty());
		register(new VerticalAlignProperty());
		register(new FloatRule());
		register(new WidthProperty(css2Mode));
		register(new MinWidthProperty(css2Mode));
		register(new MaxWidthProperty(css2Mode));
		register(new ClearProperty());
		register(new CaptionSideProperty());
		register(new BorderCollapseProperty());
		register(new HeightProperty(css2Mode));
		register(new MinHeightProperty(css2Mode));
		register(new MaxHeightRule(css2Mode));
		register(new BorderSpacingAttr(css2Mode));
		register(new WhiteSpaceProperty());
		register(new TransformProperty());
		register(new TextTransformProperty());
		register(new TextDecorationProperty());
		register(new DisplayProperty());
		register(new LetterSpacingRule(css2Mode));
		register(new BoxSizingProperty());
		register(new VisibilityProperty());
		register(new RubyAlignProperty());
		register(new PageProperty());
		register(new PageSizeProperty());
		register(new FontSizeRule(css2Mode));
		register(new FontFamilyRule());
		register(new WeightRule());
		register(new FontStyleRule());
		register(new VariantRule());
		register(new LineHeightRule());
		// The font shorthand is registered after the six font properties above it.
		register(new FontRule(this));	   		
  		
		register(new TopBorderAttr(this));
		register(new RightBorderAttr(this));		
		register(new BorderBottomShorthand(this));
		register(new LeftBorderAttr(this));
		
		register(new BorderAttr(this));
		
		register(new BorderWidthAttr(this));
		// These registered width styles use css2Mode, unlike the default width objects built in
		// the constructor with false.
		register(new TopBorderWidthAttr(css2Mode));
		register(new RightBorderWidthAttr(css2Mode));		
   		register(new BorderBottomWidthProperty(css2Mode));
   		register(new LeftBorderWidthAttr(css2Mode));
   		
		register(new BorderColorShorthand(this));
		register(new TopBorderColorAttr());
  		register(new RightBorderColorAttr());
  		register(new BorderBottomColorProperty());
  		register(new LeftBorderColorAttr());

  		register(new BorderStyleAttr(this));
		register(new TopBorderStyleAttr());
		register(new RightBorderStyleAttr());
		register(new BorderBottomStyleProperty());
		register(new LeftBorderStyleAttr());
		
		
		// begin vendor-specific style properties
  		register(new BorderTopProperty(this));
		register(new BorderRightProperty(this));
		register(new BorderBottomProperty(this));
		register(new BorderLeftProperty(this));
		
		// The getters below reach this group under names that start with "-aw-", separate from the
		// standard border names.
		register(new BorderShorthandProperty(this));
		register(new BorderWidthShorthandProperty(this));
  		register(new BorderTopWidthProperty());
   		register(new BorderRightWidthProperty());
 		register(new BorderBottomWidthProperty2());
 		register(new BorderLeftWidthProperty());
 		
  		register(new BorderStyleShorthandProperty(this));
		register(new BorderTopStyleProperty());
		register(new BorderRightStyleProperty());
		register(new BorderBottomStyleProperty2());
		register(new BorderLeftStyleProperty());
		// end vendor-specific style properties	   		
  		
  		register(new ContentRule());
  		
  		// The SVG-style stroke and fill properties are registered last; none of them takes
  		// css2Mode or this sheet.
  		register(new StrokeProperty());
  		register(new StrokeWidthProperty());
		register(new StrokeDasharrayProperty());
  		register(new StrokeMiterlimitProperty());
  		register(new StrokeLinecapProperty());
  		register(new StrokeLinejoinProperty());
  		register(new FillProperty());
		register(new FillOpacityRule());
  		register(new FillRuleProperty());
		register(new OpacityProperty());
  		register(new TextAnchorProperty());
		register(new StrokeDashoffsetProperty());
  		register(new BaselineShiftProperty());
		register(new DominantBaselineProperty());
	}
	
	/**
	 * Every style goes into the map under its own name. Those that CollectionUtil.castTo resolves
	 * to ShorthandProperty are also appended to styleList. A shorthand that replaces an earlier
	 * one of the same name leaves the earlier one in the list.
	 */
	private void register(AbstractStyle style)
	{
		CollectionUtil.put(styleMap, style.getName(), style);
		
		ShorthandProperty shorthandProperty;
		if ((shorthandProperty = CollectionUtil.castTo(style, ShorthandProperty.class)) != null)
			CollectionUtil.addItem(styleList, shorthandProperty);
	}
	
	/**
	 * A plain map lookup that returns null for an unregistered name, unlike getStyle, which never
	 * returns null.
	 */
	private AbstractStyle findStyle(String styleName)
	{
		AbstractStyle style;
		return style = styleMap.get(styleName);
	}

	/**
	 * The list field itself is returned, so callers see its shorthands in registration order, and
	 * any change they make changes this sheet.
	 */
	final Collection<ShorthandProperty> getStyleList()
	{
		return styleList;
	}

	/**
	 * Each typed getter casts whatever is registered under the given name. It throws
	 * ClassCastException if that entry is of another class, and returns null if the name is
	 * absent.
	 */
	final BackgroundColorProperty getBackgroundColor()
	{
		return (BackgroundColorProperty)findStyle("background-color");
	}

	final BackgroundImageProperty getBackgroundImage()
	{
		return (BackgroundImageProperty)findStyle("background-image");
	}

	final BackgroundRepeatProperty getBackgroundRepeat()
	{
		return (BackgroundRepeatProperty)findStyle("background-repeat");
	}
	
	final BackgroundAttachmentProperty getBackgroundAttachment()
	{
		return (BackgroundAttachmentProperty)findStyle("background-attachment");
	}
	
	final BackgroundPositionProperty getBackgroundPosition()
	{
		return (BackgroundPositionProperty)findStyle("background-position");
	}

	/**
	 * The font getters read the entries registered by initStyles and never fall back to
	 * SimpleProperty.
	 */
	final FontSizeRule getFontSize()
	{
		return (FontSizeRule)findStyle("font-size");
	}

	final FontFamilyRule getFontFamily()
	{
		return (FontFamilyRule)findStyle("font-family");
	}

	final WeightRule getFontWeight()
	{
		return (WeightRule)findStyle("font-weight");
	}

	final FontStyleRule getFontStyle()
	{
		return (FontStyleRule)findStyle("font-style");
	}

	final VariantRule getFontVariant()
	{
		return (VariantRule)findStyle("font-variant");
	}

	final LineHeightRule getLineHeight()
	{
		return (LineHeightRule)findStyle("line-height");
	}

	/**
	 * Returns the registered width object built with css2Mode, not the one built with false that
	 * getDefaultBorderTopWidth returns.
	 */
	final TopBorderWidthAttr getBorderTopWidth()
	{
		return (TopBorderWidthAttr)findStyle("border-top-width");
	}

	/**
	 * Returns the object built in the constructor, which does not depend on the CSS version.
	 */
	final TopBorderWidthAttr getDefaultBorderTopWidth()
	{
		return borderTopWidth;
	}
	
	final TopBorderStyleAttr getBorderTopStyle()
	{
		return (TopBorderStyleAttr)findStyle("border-top-style");
	}
	
	final TopBorderColorAttr getBorderTopColor()
	{
		return (TopBorderColorAttr)findStyle("border-top-color");
	}

	final RightBorderWidthAttr getBorderRightWidth()
	{
		return (RightBorderWidthAttr)findStyle("border-right-width");		
	}

	final RightBorderWidthAttr getDefaultBorderRightWidth()
	{
		return borderRightWidth;
	}
	
	final RightBorderStyleAttr getBorderRightStyle()
	{
		return (RightBorderStyleAttr)findStyle("border-right-style");
	}
	
	final RightBorderColorAttr getBorderRightColor()
	{
		return (RightBorderColorAttr)findStyle("border-right-color");
	}
	
	/**
	 * The bottom width getter and its default share the class BorderBottomWidthProperty. The map
	 * copy follows css2Mode, and the field copy uses false.
	 */
	final BorderBottomWidthProperty getBorderBottomWidth()
	{
		return (BorderBottomWidthProperty)findStyle("border-bottom-width");
	}

	final BorderBottomWidthProperty getDefaultBorderBottomWidth()
	{
		return borderBottomWidth;
	}
	
	final BorderBottomStyleProperty getBorderBottomStyle()
	{
		return (BorderBottomStyleProperty)findStyle("border-bottom-style");
	}
	
	final BorderBottomColorProperty getBorderBottomColor()
	{
		return (BorderBottomColorProperty)findStyle("border-bottom-color");
	}
	
	final LeftBorderWidthAttr getBorderLeftWidth()
	{
		return (LeftBorderWidthAttr)findStyle("border-left-width");
	}

	final LeftBorderWidthAttr getDefaultBorderLeftWidth()
	{
		return borderLeftWidth;
	}
	
	final LeftBorderStyleAttr getBorderLeftStyle()
	{
		return (LeftBorderStyleAttr)findStyle("border-left-style");
	}
	
	final LeftBorderColorAttr getBorderLeftColor()
	{
		return (LeftBorderColorAttr)findStyle("border-left-color");
	}
	
	/**
	 * The margin and padding getters return the registered objects created with css2Mode in
	 * initStyles.
	 */
	final MarginLeftRule getMarginLeft()
	{
		return (MarginLeftRule)findStyle("margin-left");
	}

	final MarginRightRule getMarginRight()
	{
		return (MarginRightRule)findStyle("margin-right");
	}
	
	final MarginTopRule getMarginTop()
	{
		return (MarginTopRule)findStyle("margin-top");
	}

	final MarginBottomRule getMarginBottom()
	{
		return (MarginBottomRule)findStyle("margin-bottom");
	}
	
	final PaddingLeftProperty getPaddingLeft()
	{
		return (PaddingLeftProperty)findStyle("padding-left");
	}

	final PaddingRightProperty getPaddingRight()
	{
		return (PaddingRightProperty)findStyle("padding-right");
	}

	final PaddingTopProperty getPaddingTop()
	{
		return (PaddingTopProperty)findStyle("padding-top");
	}	

	final PaddingBottomProperty getPaddingBottom()
	{
		return (PaddingBottomProperty)findStyle("padding-bottom");
	}	
	
	/**
	 * The per-side border getters cast the shorthand objects registered with this sheet.
	 */
	final LeftBorderAttr getBorderLeft()
	{
		return (LeftBorderAttr)findStyle("border-left");
	}

	final RightBorderAttr getBorderRight()
	{
		return (RightBorderAttr)findStyle("border-right");
	}

	final TopBorderAttr getBorderTop()
	{
		return (TopBorderAttr)findStyle("border-top");
	}

	final BorderBottomShorthand getBorderBottom()
	{
		return (BorderBottomShorthand)findStyle("border-bottom");
	}

	/**
	 * The list-style getters cover the three longhands; the shorthand is reached only through
	 * getStyle or getStyleList.
	 */
	final ListStyleTypeRule getListStyleType()
	{
		return (ListStyleTypeRule)findStyle("list-style-type");
	}
	
	final ListStyleImageRule getListStyleImage()
	{
		return (ListStyleImageRule)findStyle("list-style-image");
	}
	
	final ListStylePositionRule getListStylePosition()
	{
		return (ListStylePositionRule)findStyle("list-style-position");
	}
	
	final TextDecorationProperty getTextDecoration()
	{
		return (TextDecorationProperty)findStyle("text-decoration");
	}
	
	/**
	 * stroke-dasharray is the only stroke property with a typed getter; the others are reached
	 * through getStyle.
	 */
	final StrokeDasharrayProperty getStrokeDasharray()
	{
		return (StrokeDasharrayProperty)findStyle("stroke-dasharray");
	}
	
	/**
	 * The "-aw-" getters return the vendor-specific group registered after the standard borders,
	 * and each casts to a class of its own.
	 */
	final BorderTopWidthProperty getCustomBorderTopWidth()
	{
		return (BorderTopWidthProperty)findStyle("-aw-border-top-width");
	}
	
	final BorderTopStyleProperty getCustomBorderTopStyle()
	{
		return (BorderTopStyleProperty)findStyle("-aw-border-top-style");
	}
	
	final BorderRightWidthProperty getCustomBorderRightWidth()
	{
		return (BorderRightWidthProperty)findStyle("-aw-border-right-width");
	}
	
	final BorderRightStyleProperty getCustomBorderRightStyle()
	{
		return (BorderRightStyleProperty)findStyle("-aw-border-right-style");
	}
	
	/**
	 * The bottom side uses the classes ending in 2, distinct from BorderBottomWidthProperty and
	 * BorderBottomStyleProperty used for the standard names.
	 */
	final BorderBottomWidthProperty2 getCustomBorderBottomWidth()
	{
		return (BorderBottomWidthProperty2)findStyle("-aw-border-bottom-width");
	}
	
	final BorderBottomStyleProperty2 getCustomBorderBottomStyle()
	{
		return (BorderBottomStyleProperty2)findStyle("-aw-border-bottom-style");
	}
	
	final BorderLeftWidthProperty getCustomBorderLeftWidth()
	{
		return (BorderLeftWidthProperty)findStyle("-aw-border-left-width");
	}
	
	final BorderLeftStyleProperty getCustomBorderLeftStyle()
	{
		return (BorderLeftStyleProperty)findStyle("-aw-border-left-style");
	}

	/**
	 * The four "-aw-" side getters return the objects built with this sheet in the vendor-specific
	 * block.
	 */
	final BorderLeftProperty getCustomBorderLeft()
	{
		return (BorderLeftProperty)findStyle("-aw-border-left");
	}
	
	final BorderRightProperty getCustomBorderRight()
	{
		return (BorderRightProperty)findStyle("-aw-border-right");
	}
	
	final BorderTopProperty getCustomBorderTop()
	{
		return (BorderTopProperty)findStyle("-aw-border-top");
	}
	
	final BorderBottomProperty getCustomBorderBottom()
	{
		return (BorderBottomProperty)findStyle("-aw-border-bottom");
	}
	
	/**
	 * Maps each property name to its style object and is filled during construction by register.
	 */
	private HashMap<String, AbstractStyle> styleMap = new HashMap<String, AbstractStyle>();
	/**
	 * Holds only the shorthand properties, in registration order, and can contain more than one
	 * object with the same name.
	 */
	private ArrayList<ShorthandProperty> styleList = new ArrayList<ShorthandProperty>();
	
	/**
	 * These four defaults are set only in the constructor and read only through the getDefault
	 * getters.
	 */
	private TopBorderWidthAttr		   		borderTopWidth;
	private RightBorderWidthAttr   			borderRightWidth;
	private BorderBottomWidthProperty       borderBottomWidth;
	private LeftBorderWidthAttr			    borderLeftWidth;
}
