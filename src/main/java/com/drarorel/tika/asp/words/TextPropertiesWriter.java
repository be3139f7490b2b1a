/*
 * Turns a collection of numeric run attributes into one ODF style:text-properties element for a
 * run, a paragraph or a default style. applyProperties starts a fresh StyleRecord in props, runs
 * applyEntries over the inline attributes and then over any revision's stored run attributes, and
 * maps each id to ODF attribute strings. Along the way props.dirtyCount tracks how many properties
 * will produce output. writeTextProperties writes the element only when that count is positive,
 * and writeTextPropertiesElement reads the same props. Because props is shared, writing depends on
 * an earlier apply in the same call, and hasTextProperties reuses the apply pass only to answer
 * whether anything would be written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

final class TextPropertiesWriter
{
	private OdtWriter context;
	/**
	 * Replaced by every applyProperties call, so it always reflects the last node handled;
	 * dirtyCount inside it is the count of properties that will actually produce output.
	 */
	private StyleRecord props;
	private Theme theme;

	TextPropertiesWriter(OdtWriter context) throws Exception
	{
		this.context = context;
		// Cached once so that font-name attributes (ids 230, 235, 270) can be resolved against the
		// document theme.
		this.theme = context.getDocument().getTheme();
	}

	final void writeTextProperties(IFormattingSource node, RunAttrCollection inlineFormatting,
		boolean defaultTextStyle)
	{
	    // props is rebuilt here before the count is checked, so a StyleRecord left by an earlier
	    // node can't leak into this one.
	    applyProperties(node, inlineFormatting, defaultTextStyle);

		if (props.dirtyCount > 0)
		{
			// write style:text-properties
			writeTextPropertiesElement(defaultTextStyle);
		}
	}

	/**
	 * Expects props to have been filled by applyProperties; attributes whose value is empty are
	 * dropped by writeAttributeIfNotEmpty, so the order below only fixes attribute order in the
	 * output.
	 */
	final void writeTextPropertiesElement(boolean defaultTextStyle)
	{
		OdfXmlWriter xmlWriter = context.getXmlWriter();
		xmlWriter.writeStartElement("style:text-properties");
		xmlWriter.writeAttributeIfNotEmpty("fo:letter-spacing", props.letterSpacing);
		xmlWriter.writeAttributeIfNotEmpty("style:text-scale", props.textScale);
		xmlWriter.writeAttributeIfNotEmpty("style:text-blinking", props.textBlinking);
		xmlWriter.writeAttributeIfNotEmpty("text:display", props.textDisplay);
		xmlWriter.writeAttributeIfNotEmpty("fo:text-shadow", props.textShadow);

		xmlWriter.writeAttributeIfNotEmpty("style:font-relief", props.fontRelief);
		xmlWriter.writeAttributeIfNotEmpty("style:text-outline", props.textOutline);
		xmlWriter.writeAttributeIfNotEmpty("style:use-window-font-color", props.useWindowFontColor);
		xmlWriter.writeAttributeIfNotEmpty("fo:background-color", props.backgroundColor);
		xmlWriter.writeAttributeIfNotEmpty("style:text-position", props.textPosition);

		xmlWriter.writeAttributeIfNotEmpty("style:text-line-through-type", props.lineThroughType);
		xmlWriter.writeAttributeIfNotEmpty("style:text-line-through-style", props.lineThroughStyle);

		xmlWriter.writeAttributeIfNotEmpty("fo:text-transform", props.textTransform);
		xmlWriter.writeAttributeIfNotEmpty("fo:font-variant", props.fontVariant);

		xmlWriter.writeAttributeIfNotEmpty("fo:font-style", props.fontStyle);
		xmlWriter.writeAttributeIfNotEmpty("style:font-style-asian", props.fontStyleAsian);
		xmlWriter.writeAttributeIfNotEmpty("style:font-style-complex", props.fontStyleComplex);

		xmlWriter.writeAttributeIfNotEmpty("fo:color", props.color);

		xmlWriter.writeAttributeIfNotEmpty("style:font-name", props.fontName);
		xmlWriter.writeAttributeIfNotEmpty("fo:font-size", props.fontSize);
		xmlWriter.writeAttributeIfNotEmpty("style:font-name-asian", props.fontNameAsian);
		xmlWriter.writeAttributeIfNotEmpty("style:font-size-asian", props.fontSizeAsian);
		xmlWriter.writeAttributeIfNotEmpty("style:font-name-complex", props.fontNameComplex);
		xmlWriter.writeAttributeIfNotEmpty("style:font-size-complex", props.fontSizeComplex);

		// for font locale
		xmlWriter.writeAttributeIfNotEmpty("fo:language", props.language);
		xmlWriter.writeAttributeIfNotEmpty("fo:language-asian", props.languageAsian);
		xmlWriter.writeAttributeIfNotEmpty("fo:language-complex", props.languageComplex);
		xmlWriter.writeAttributeIfNotEmpty("fo:country", props.country);
		xmlWriter.writeAttributeIfNotEmpty("fo:country-asian", props.countryAsian);
		xmlWriter.writeAttributeIfNotEmpty("fo:country-complex", props.countryComplex);

		// font weight
		xmlWriter.writeAttributeIfNotEmpty("fo:font-weight", props.fontWeight);
		xmlWriter.writeAttributeIfNotEmpty("style:font-weight-asian", props.fontWeightAsian);
		xmlWriter.writeAttributeIfNotEmpty("style:font-weight-complex", props.fontWeightComplex);

		// rotation
		xmlWriter.writeAttributeIfNotEmpty("style:text-rotation-angle", props.textRotationAngle);
		xmlWriter.writeAttributeIfNotEmpty("style:text-rotation-scale", props.textRotationScale);

		// Underline attributes are grouped in a helper because everything after the style depends
		// on whether an underline exists at all.
		writeUnderline();

		writeHyphenation(defaultTextStyle);

		xmlWriter.writeAttributeIfNotEmpty("fo:hyphenation-remain-char-count", props.hyphenationRemainCharCount);
		xmlWriter.writeAttributeIfNotEmpty("fo:hyphenation-push-char-count", props.hyphenationPushCharCount);

		// kerning
		xmlWriter.writeBooleanAttribute("style:letter-kerning", props.letterKerning);

		xmlWriter.closeElementNamed("style:text-properties");
	}

	// fo:hyphenate
	private void writeHyphenation(boolean defaultTextStyle)
	{
		OdfXmlWriter xmlWriter = context.getXmlWriter();
		// For the default text style, the document-wide auto-hyphenation option decides and
		// props.hyphenate is ignored; for every other style, only the value set by
		// applyHyphenationOff is written.
		if (defaultTextStyle)
		{
			boolean autoHyphenation = context.getDocument().getHyphenationOptions().getAutoHyphenation();
			if (autoHyphenation)
				xmlWriter.writeAttributeIfNotEmpty("fo:hyphenate", "true");
		}
		else
		{
			xmlWriter.writeAttributeIfNotEmpty("fo:hyphenate", props.hyphenate);
		}
	}

	private void writeUnderline()
	{
		OdfXmlWriter xmlWriter = context.getXmlWriter();
		// style:text-underline
		xmlWriter.writeAttributeIfNotEmpty("style:text-underline-style", props.underlineStyle);
		// With no underline style, or the style "none", type, width, mode and colour are all
		// skipped; applyEntries likewise removes the colour from the count in this case.
		if (isUnderlineNone())
			return;

		xmlWriter.writeAttributeIfNotEmpty("style:text-underline-type", props.underlineType);
		xmlWriter.writeAttributeIfNotEmpty("style:text-underline-width", props.underlineWidth);
		xmlWriter.writeAttributeIfNotEmpty("style:text-underline-mode", props.underlineMode);

		// A colour equal to the font colour, or no colour at all, is written as "font-color"; for
		// example, color "#FF0000" with the same underline colour gives "font-color" rather than
		// the hex value.
		String underlineColor = isUnderlineColorFont() ? "font-color" : props.underlineColor;
		xmlWriter.writeAttributeIfNotEmpty("style:text-underline-color", underlineColor);
	}

	private boolean isUnderlineColorFont()
	{
		return MessageFormatter.areEqual(props.color, props.underlineColor) || props.underlineColor == null;
	}

	private boolean isUnderlineNone()
	{
		return "none".equals(props.underlineStyle) || props.underlineStyle == null;
	}

	final boolean hasTextProperties(IFormattingSource node, RunAttrCollection inlineFormatting)
	{
		// The node argument is not used and null is passed instead, so the steps that test the
		// node's type find nothing: no list check on a paragraph, no rotation from a parent and no
		// hyphenation switch-off. This call also overwrites props.
		return applyProperties(null, inlineFormatting, false);
	}

	private boolean applyProperties(IFormattingSource node, AttrCollection inlineFormatting, boolean defaultTextStyle)
	{
		// init
		props = new StyleRecord();

		// from inline
		applyEntries(node, inlineFormatting, defaultTextStyle);

		// 最后，应用 RevisionInfo
		if (props.revision != null)
		{
			// RevisionInfo 存储的 runPr，重用上面的方法
			applyEntries(node, props.revision.getRevisionProps(), defaultTextStyle);
			// Case 10010 counted the revision entry itself as a property, but it writes nothing.
			props.dirtyCount--; // 抵消 RevisionInfo 本身计入的 dirtyCount
		}
		
		if (props.dirtyCount > 0)
			return true;

		return false;
	}

	private void applyEntries(IFormattingSource node, AttrCollection inlineFormatting, boolean defaultTextStyle)
	{
		// Each non-null entry is counted as soon as it is read. A case that produces output ends
		// with continue, while a case that produces nothing falls to break, and the decrement
		// after the switch cancels the count.
		boolean isParagraph = node instanceof Paragraph;
		Paragraph paragraph = isParagraph ? (Paragraph) node : null;

		// For a default style the collection is replaced by document defaults merged with it;
		// otherwise it is used unchanged.
		inlineFormatting = stripInheritedProps(node, inlineFormatting, defaultTextStyle);

		// When the list check fails, the inline entries are skipped entirely, but the steps after
		// this block still run.
		if (isListSupported(isParagraph, paragraph))
		{
			for (int i = 0; i < inlineFormatting.getCount(); i++)
			{
				int id = inlineFormatting.keyAt(i);
				Object value = inlineFormatting.valueAt(i);

				if (value == null)
					continue;

				props.dirtyCount++;

				switch (id)
				{
					case 10:
					case 16:
					case 45:
					case 132:
					case 202:
					case 240:
					case 265:
					case 268:
					case 330:
					case 360:
					case 400:
					case 402:
					case 440:
					case 460:
					case 470:
					case 480:
					case 490:
					case 500:
					case 510:
					case 520:
					case 521:
					case 522:
					case 523:
					case 700:
					case 710:
					case 720:
					case 730:
					case 740:
					case 750:
					case 760:
					case 770:
					case 790:
					case 810:
					case 815:
					case 820:
					case 825:
					case 830:
					case 835:
					case 840:
					case 850:
					case 855:
					case 860:
					case 865:
					case 870:
						// These ids are warned about as unsupported and written nowhere; the break
						// makes the decrement after the switch cancel their count.
						context.warnUnsupportedModifier(id, "run", true, false);
						break;

					case 20:
						// If an earlier entry already set the background (this case or shading,
						// 370), its count is removed first, so the field that is overwritten stays
						// counted once.
						if (StringUtil2.isNotEmpty(props.backgroundColor))
							props.dirtyCount--;
						props.backgroundColor = FieldUtils.toColorString((Color2) value, false);
						if (StringUtil2.isNotEmpty(props.backgroundColor))
							continue;

						break;

					case 30:
					case 40:
						context.warnUnsupportedModifier(id, "run", false, true);
						break;

					case 60:
						// Bold applies to both western and Asian text; the complex-script weight
						// comes only from id 250.
						props.fontWeight = FieldUtils.pickValueOrDefault((BoolEx) value, node, id, "bold", "normal");
						props.fontWeightAsian = props.fontWeight;
						continue;

					case 70:
						props.fontStyle = FieldUtils.pickValueOrDefault((BoolEx) value, node, id, "italic", "normal");
						props.fontStyleAsian = props.fontStyle;
						continue;

					case 80:
						props.lineThroughStyle = FieldUtils.pickValue((BoolEx) value, node, id, "solid");
						// A struck-through entry always ends with a style value, so it stays
						// counted even when the toggle yields nothing.
						if (props.lineThroughStyle == null)
							props.lineThroughStyle = "none";
						continue;

					case 90:
						props.textOutline = FieldUtils.pickValue((BoolEx) value, node, id, "true");
						continue;

					case 100:
						props.textShadow = FieldUtils.pickValue((BoolEx) value, node, id, "1pt 1pt");
						continue;

					case 110:
						props.fontVariant = FieldUtils.pickValue((BoolEx) value, node, id, "small-caps");
						continue;

					case 120:
						// Example: an earlier "uppercase" counted 1; a later entry yielding empty
						// gives -1 here, +1 on entry and -1 after the switch, so the total for
						// this attribute drops to 0.
						if (StringUtil2.isNotEmpty(props.textTransform))
						{
							props.dirtyCount--;
						}
						props.textTransform = FieldUtils.pickValue((BoolEx) value, node, id, "uppercase");
						if (!StringUtil2.isNotEmpty(props.textTransform))
							break;

						continue;

					case 130:
						if (StringUtil2.isNotEmpty(props.textDisplay))
							props.dirtyCount--;
						props.textDisplay = FieldUtils.pickValueOrDefault((BoolEx) value, node, id, "none", "true");
						if (!StringUtil2.isNotEmpty(props.textDisplay))
							break;

						continue;

					case 140:
						applyUnderlineStyle(value);
						continue;

					case 150:
						// The integer is formatted as a measure with a unit by the context.
						props.letterSpacing = context.formatMeasureWithUnit((Integer) value);
						continue;

					case 160:
						if (StringUtil2.isNotEmpty(props.color))
							props.dirtyCount--;
						props.color = FieldUtils.toHexColor((Color2) value);
						if (StringUtil2.isNotEmpty(props.color))
							continue;

						break;

					case 170:
						props.fontRelief = FieldUtils.pickValue((BoolEx) value, node, id, "embossed");
						continue;

					case 180:
						props.fontRelief = FieldUtils.pickValue((BoolEx) value, node, id, "engraved");
						continue;

					case 190:
						props.fontSize = FieldUtils.formatHalfValue(value);
						props.fontSizeAsian = props.fontSize;
						continue;

					// The result depends on the run's own size, which is read from the same
					// collection.
					case 200:
						// The cast assumes inlineFormatting is a RunAttrCollection, which
						// includes a revision's run properties reaching this case.
						props.textPosition = FieldUtils.computeRelativePercent(value,
							((RunAttrCollection) inlineFormatting).getSize());
						continue;

					case 210:
						if (StringUtil2.isNotEmpty(props.textPosition))
							props.dirtyCount--;
						// A recognised script position overrides any text position from id 200,
						// written as the name followed by " 58%"; an unknown one clears the
						// position and is not counted.
						String scriptPosition = OdfValueMapper.scriptPositionName((Integer) value);
						if (StringUtil2.isNotEmpty(scriptPosition))
						{
							props.textPosition = MessageFormatter.format("{0} 58%", scriptPosition);
							continue;
						}
						props.textPosition = "";
						break;

					case 220:
						int fontSize = (Integer) value;
						// Any positive value turns kerning on; the value itself is not written.
						if (fontSize > 0)
							props.letterKerning = true;
						continue;

					case 230:
						props.fontName = FontRef.resolveName(value, theme);
						continue;

					case 235:
						props.fontNameAsian = FontRef.resolveName(value, theme);
						continue;

					case 250:
						props.fontWeightComplex = FieldUtils.pickValueOrDefault((BoolEx) value, node, id, "bold", "normal");
						continue;

					case 260:
						props.fontStyleComplex = FieldUtils.pickValueOrDefault((BoolEx) value, node, id, "italic", "normal");
						continue;

					case 270:
						props.fontNameComplex = FontRef.resolveName(value, theme);
						continue;

					case 290:
						// The integer is written as a percentage, for example 80 becomes "80%".
						props.textScale = MessageFormatter.format("{0}%", (Integer) value);
						continue;

					case 300:
						// A missing style is filled so that the type has a style to go with it:
						// "solid" when the type came out, "none" when it didn't.
						props.lineThroughType = FieldUtils.pickValue((BoolEx) value, node, id, "double");
						// A double line-through also gets a style attribute, so a missing style is
						// filled with "solid", or with "none" when the toggle is off.
						if (props.lineThroughStyle == null)
							props.lineThroughStyle = props.lineThroughType != null ? "solid" : "none";
						continue;

					case 310:
						if ((Integer) value != 0)
						{
							props.textBlinking = "true";
							continue;
						}
						break;

					case 340:
						if (StringUtil2.isNotEmpty(props.localeComplex) && "none".equals(props.localeComplex))
							props.dirtyCount--;

						// The tag is later split into language and country by applyLanguages; an
						// empty result, or "none", is taken off the count.
						props.localeComplex = OdfValueMapper.languageTagName((Integer) value);
						if (StringUtil2.isNotEmpty(props.localeComplex) && !"none".equals(props.localeComplex)) continue;
						props.dirtyCount--;

						continue;

					case 350:
						props.fontSizeComplex = FieldUtils.formatHalfValue(value);
						continue;

					case 370:
						if (StringUtil2.isNotEmpty(props.backgroundColor))
						{
							props.dirtyCount--; // 抵消之前的计数
						}
						// Shading writes into the same background field as id 20, so whichever of
						// the two comes later in the collection wins.
						props.backgroundColor = FieldUtils.toShadingColor((Shading) value);
						if (StringUtil2.isNotEmpty(props.backgroundColor))
						{
							continue;
						}
						break;

					case 380:
						if (StringUtil2.isNotEmpty(props.locale) && "none".equals(props.locale))
							props.dirtyCount--;

						props.locale = OdfValueMapper.languageTagName((Integer) value);
						if (StringUtil2.isNotEmpty(props.locale) && !"none".equals(props.locale)) continue;
						props.dirtyCount--;

						continue;

					case 390:
						if (StringUtil2.isNotEmpty(props.localeAsian) && "none".equals(props.localeAsian))
							props.dirtyCount--;

						props.localeAsian = OdfValueMapper.languageTagName((Integer) value);
						if (StringUtil2.isNotEmpty(props.localeAsian) && !"none".equals(props.localeAsian)) continue;
						props.dirtyCount--;

						continue;

					case 450:
						if (StringUtil2.isNotEmpty(props.underlineColor))
							props.dirtyCount--;
						props.underlineColor = FieldUtils.toColorString((Color2) value, false);
						if (StringUtil2.isNotEmpty(props.underlineColor))
							continue;
						break;

					case 780:
						EastAsianLayout flags = (EastAsianLayout) value;
						// Vertical compression and vertical layout are independent flags; either
						// or both may set their field, and the entry stays counted even if neither
						// does.
						if (flags.isVerticalCompress())
						{
							props.textRotationScale = "line-height";
						}

						if (flags.isVertical())
						{
							props.textRotationAngle = "90";
						}
						continue;

					case 10010:
						// The revision's own run attributes are applied in a second pass by
						// applyProperties.
						props.revision = (RevisionInfo) value;
						continue;

					default:
						break;
				}

				props.dirtyCount--;	// 该属性未写出，抵消之前的计数
			}

			// The language and country fields written out are derived here from the three locale
			// tags collected above; the locale fields are not written themselves.
			applyLanguages();
		}

		applyDefaultFontSize(node);

		// Runs inside rotated cells or text boxes take their rotation from there, which overwrites
		// any angle set by id 780.
		applyLineHeight(node, isParagraph);

		// auto hyphen
		applyHyphenationOff(paragraph);

        // An underline colour without an underline is not written by writeUnderline, so it must
        // not keep the count above zero.
        if (("none".equals(props.underlineStyle) || props.underlineStyle == null) && StringUtil2.isNotEmpty(props.underlineColor)) // 没有下划线时不写出下划线颜色
        {
            props.dirtyCount--;
        }

		if (defaultTextStyle)
		{
			// Only the default text style asks for the window font colour, which counts as one
			// more property.
			props.useWindowFontColor = "true";
			props.dirtyCount++;
		}

		Run run = NodeUtils.safeCast(node, Run.class);
		if (run != null && run.isSpacerRun())
		{
			// For spacer runs, an Asian font name that is missing is filled from the western one,
			// so both scripts use the same font.
			if (!MessageFormatter.isNullOrEmpty(props.fontName)
				&& MessageFormatter.isNullOrEmpty(props.fontNameAsian))
			{
				props.fontNameAsian = props.fontName;
				props.dirtyCount++;
			}
		}
	}

	private boolean isListSupported(boolean isParagraph, Paragraph paragraph)
	{
		// Non-paragraph nodes, empty paragraphs and paragraphs holding only markers always pass. A
		// paragraph with other content passes only when it is in a list (non-zero list id) and its
		// label run properties are all present on every marker node.
		if (!isParagraph || !paragraph.hasChildNodes() || FieldUtils.containsOnlyMarkers(paragraph))
			return true;

		int listId = paragraph.getParagraphProperties().getListId();
		if (listId != 0 && paragraph.getListLabelRunProperties().getCount() > 0)
		{
			Iterator<Node> it = new NodeCollection<Node>(paragraph,
				new InlinePropertyFilter(paragraph.getListLabelRunProperties()), true).iterator();

			// No marker lacks a label property, so the list label formatting is kept as it is.
			if (!it.hasNext())
			{
				return true;
			}

			// has some properties
			context.warnIf(65536, "Cannot preserve list number/symbol formatting on saving to ODT file format.",
				true);
		}
		return false;
	}

	private void applyLineHeight(IFormattingSource node, boolean isParagraph)
	{
		// Only non-paragraph nodes whose direct parent is a Paragraph are considered, for example
		// a run inside a table cell.
		if (isParagraph || !(node instanceof Node))
			return;

		Node parentNode = ((Node) node).getParentNode();
		Paragraph paragraph = NodeUtils.safeCast(parentNode, Paragraph.class);
		if (paragraph == null)
			return;

		Object rotation = null;
		if (paragraph.isInCell())
		{
			// Cell attribute 3050 is used for paragraphs in a cell, and the enclosing shape's
			// layout flow for paragraphs in a text box; in any other place there is no rotation.
			rotation = paragraph.getParentCell().getCellAttributes().get(3050);
		}
		else if (paragraph.isInTextBox())
		{
			rotation = ((ShapeBase) paragraph.getAncestor(NodeType.SHAPE)).getLayoutFlow();
		}

		if (rotation == null)
			return;

		props.textRotationAngle = OdfValueMapper.rotationAngleName((Integer) rotation);

		// Counted only when the value maps to a known angle name.
		if (props.textRotationAngle != null) props.dirtyCount++;
	}

	private void applyHyphenationOff(Paragraph paragraph)
	{
		if (paragraph == null) return;

		Object hyphenation = paragraph.getParagraphProperties().get(1410);
		// Only an explicit true value for paragraph attribute 1410 switches hyphenation off.
		if (hyphenation == null || !(Boolean) hyphenation) return;

		props.hyphenate = "false";
		props.hyphenationRemainCharCount = "2";
		props.hyphenationPushCharCount = "2";
		// The three fields are written together, but they count as a single property, which is
		// enough to make writeTextProperties emit the element.
		props.dirtyCount++;
	}

	private void applyUnderlineStyle(Object value)
	{
		int underline = (Integer) value;
		props.underlineStyle = OdfValueMapper.textLineStyleName(underline);
		// A value with no line-style name means no underline, which cancels the count taken for
		// this entry.
		if (props.underlineStyle == null)
		{
			props.dirtyCount--; // underline none
			return;
		}

		// The width is mapped from the same underline value as the style.
		props.underlineWidth = OdfValueMapper.fontWeightName(underline);

		// Values 3 and 43 give a double underline, and value 2 skips white space; all other values
		// leave type and mode unset.
		if (underline == 3 || underline == 43) props.underlineType = "double";

		if (underline == 2) props.underlineMode = "skip-white-space";
	}

	private void applyLanguages()
	{
		props.language = OdfValueMapper.firstHyphenPart(props.locale);
		props.country = OdfValueMapper.secondHyphenPart(props.locale);

		props.languageAsian = OdfValueMapper.firstHyphenPart(props.localeAsian);
		props.countryAsian = OdfValueMapper.secondHyphenPart(props.localeAsian);

		props.languageComplex = OdfValueMapper.firstHyphenPart(props.localeComplex);
		props.countryComplex = OdfValueMapper.secondHyphenPart(props.localeComplex);
	}

	private AttrCollection stripInheritedProps(IFormattingSource node, AttrCollection props,
		boolean defaultTextStyle)
	{
		// Only default styles are merged; any other node keeps its own collection.
		if (!OdtWriter.isDefaultStyle(node, defaultTextStyle)) return props;

		// Start from the document default run properties without their font name and locale entries.
		RunAttrCollection docDefaultStyle = context.getDocument()
			.getStyles().getDefaultRunAttributes();
		// A clone is edited, so the document's default run attributes stay untouched.
		AttrCollection appliedProperties = docDefaultStyle.deepClone();

		// Walking backwards keeps the indices of unvisited entries valid while entries are
		// removed.
		for (int i = appliedProperties.getCount() - 1; i >= 0; i--)
		{
			int propId = appliedProperties.keyAt(i);
			if (isStyleInheritedId(propId))
			{
				appliedProperties.removeAt(i);
			}
		}

		// The caller's entries are copied on top, so its values override the defaults that remain.
		props.copyAllTo(appliedProperties);

		return appliedProperties;
	}

	private static boolean isStyleInheritedId(int id)
	{
		// Ids for font names and locales are stripped from the defaults, so a default style only
		// gets them from its own entries.
		switch (id)
		{
			case 230:
			case 235:
			case 240:
			case 270:
			case 340:
			case 380:
			case 390:
				return true;
		}

		return false;
	}

	private void applyDefaultFontSize(IFormattingSource node)
	{
		// Only default styles get a font size fallback; other nodes may leave the size empty.
		if (!OdtWriter.isDefaultStyle(node, false)) return;

		// Fix default style in which font size is not set
		// The font size must be set for *Style family paragraph elements, so determine the font size
		// here if the property is null.
		props.fontSize = orDefaultSize(props.fontSize);
		props.fontSizeAsian = orDefaultSize(props.fontSizeAsian);
		// The complex-script size follows the Asian size without adding to the count.
		props.fontSizeComplex = props.fontSizeAsian;
	}

	private String orDefaultSize(String fontSize)
	{
		if (StringUtil2.isNotEmpty(fontSize)) return fontSize;

		// fix missing default style property
		props.dirtyCount++;
		return "10pt";
	}

	// Matches marker nodes whose run properties lack an entry of the given collection.
	static final class InlinePropertyFilter extends NodeFilter
	{
		private RunAttrCollection props;

		InlinePropertyFilter(RunAttrCollection props)
		{
			this.props = props;
		}

		@Override
		final boolean matches(Node node)
		{
			if (node instanceof MarkerNode)
			{
				RunAttrCollection markerProps = ((MarkerNode) node).getRunPr_IInline();

				for (int i = 0; i < props.getCount(); i++)
				{
					int propId = props.keyAt(i);
					if (isListNumberProp(propId)) continue;
					if (markerProps.containsKey(propId)) continue;

					return true;
				}
			}
			return false;
		}

		private static boolean isListNumberProp(int propId)
		{
			switch (propId)
			{
				case 30:
				case 40:
					return true;
			}

			return false;
		}

		@Override
		final boolean shouldStop()
		{
			// Never stops early, so the caller's iterator visits every node it can reach under the
			// paragraph.
			return false;
		}
	}
}
