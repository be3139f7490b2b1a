/*
 * Copies RTF math-group tokens into the math object held by the current OfficeMath container.
 * beginElement and endElement bracket a group, handleProperty takes control words, and handleValue
 * takes a group's text; each routes on a type number to a helper that parses the text and calls a
 * setter on the cast math object. The text is read as an "on" flag, a first character, an integer,
 * a clamped integer or a ValueConverter result. Where one type serves several math object kinds, a
 * handleMath* helper picks the cast from getMathObjectType. Types the class does not claim go to
 * BodyElementHandler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Iterator;

/**
 * One instance serves a whole run of nested math groups, because createChildHandler hands back
 * this for every type from 138 to 229, so the fields below persist across those groups.
 * ControlWordHandler is constructed with this instance as its ListFormatProvider.
 */
final class MathPropertyHandler extends BodyElementHandler
        implements ListFormatProvider
{
    /**
     * Built once per handler with the same reader state; used for control words inside type 188
     * groups and for 204 and 205 run properties.
     */
    private ControlWordHandler controlWordHandler;
    /**
     * Alignment for the math block read in a type 194 group: reset to 1 when the group opens,
     * replaced by a type 191 value, and handed over with pendingMathBlock when the group closes.
     */
    private int pendingAlignment;
    /**
     * Created at beginElement of a 194 group, filled by type 192 values and added to the
     * container's properties at endElement, so a 192 value must arrive between those two calls.
     */
    private AlignmentProperties pendingMathBlock;

    MathPropertyHandler(RtfReaderState readerState) {
        super(readerState);
        controlWordHandler = new ControlWordHandler(readerState, this);
    }

    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        // Only type 194 opens state of its own here; every other group opening is left to the base
        // handler.
        switch (currentTokenType())
        {
            case 194:
                // These defaults stand if the group carries no 191 or 192 value, and a fresh
                // object per group keeps one block's alignment out of the next.
                pendingAlignment = 1;
                pendingMathBlock = new AlignmentProperties();
                break;
            default:
                super.beginElement(token);
        }
    }

    @Override
    final void endElement() throws Exception
    {
        switch (currentTokenType())
        {
            case 194:
                // Assumes the current math object is a MathContainerProperties when a 194 group
                // closes; the pair collected since beginElement is added to its property list.
                MathContainerProperties blockElement = (MathContainerProperties) currentMathObject();
                blockElement.getProperties().add(pendingMathBlock, pendingAlignment);
                break;
            case 195:
                // Math runs take the document's default font
                Iterator iterator = getContentSink().getContainer().getChildNodes().iterator();
                while (iterator.hasNext())
                {
                    Node childNode = (Node) iterator.next();
                    Run run = NodeUtils.asType(childNode, Run.class);
                    if (run != null)
                    {
                        RunAttrCollection fractionProperties = run.getRunProperties();
                        // The name is read from the document styles for each Run, so every run in
                        // the group ends with the same font name whatever name it carried before.
                        fractionProperties.setName(getDocument().getStyles().getDefaultFont().getName());
                    }
                }
                break;
            default:
                super.endElement();
        }
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        int param;
        // justificationKeys.indexOf gives 0 for \mjc and 1 for \maln; any other name falls to the
        // default branch.
        switch (MathPropertyHandler.justificationKeys.indexOf(token.getName()))
        {
            case 0: // \mjc
                // If the current math object is not a MathPropsRoot, the token is dropped without
                // reading its parameter and is not passed to the base handler.
                MathPropsRoot justifiableElement = NodeUtils.asType(currentMathObject(),
                        MathPropsRoot.class);
                if (justifiableElement != null)
                {
                    param = token.readParam();
                    justifiableElement.setJustification(param);
                    break;
                } else
                    break;
            case 1: // \maln
            {
                MathBorderBoxProperties negativeElement = NodeUtils.asType(currentMathObject(),MathBorderBoxProperties.class);
                if (negativeElement != null)
                {
                    // \maln carries no parameter; its presence alone sets the flag, and only on a
                    // MathBorderBoxProperties object.
                    negativeElement.setHideStart(true);
                    break;
                } else
                    break;
            }
            default:
                // Inside a type 188 group, control words go to ControlWordHandler first;
                // handleFallback gets only those it reports as not applied.
                if (currentTokenType() == 188)
                {
                    if (!controlWordHandler.applyProperty(token))
                        handleFallback(token);
                } else
                    super.handleProperty(token);
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey style) throws Exception
    {
        // Both bounds are exclusive: types 138 through 229 keep this handler, so a nested 194
        // group reuses it, while 137 or 230 gets a handler from the base class.
        if (137 < style.getType() &&
                style.getType() < 230)
        {
            return this;
        } else
        {
            return super.createChildHandler(style);
        }
    }

    @Override
    final void handleValue(RtfToken style) throws Exception
    {
        // Routes on the current key's type; the helpers then switch on currentTokenType, read from
        // the element stack, and ignore any type they have no case for.
        switch (getCurrentKey().getType())
        {
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
                // These casts take currentMathObject as it is, so the group must sit in an
                // OfficeMath container whose math object has the cast type.
                MathRunProperties source = (MathRunProperties) currentMathObject();
                applyMathNaryFlags(source, style);
                break;
            case 152:
            case 153:
            case 154:
            case 155:
                MathDelimiterProperties props = (MathDelimiterProperties) currentMathObject();
                applyMathScriptProps(props, style);
                break;
            case 157:
            case 158:
                MathAlignmentProperties element = (MathAlignmentProperties) currentMathObject();
                applyMathBoxProps(element, style);
                break;
            case 159:
            case 160:
                // Types 159, 160 and 161 set spacing before, spacing after and direction on two
                // object kinds, so the handleMath* helpers choose the target from
                // getMathObjectType rather than from the key.
                handleMathSpace(style);
                break;
            case 161:
                handleMathBaseJustification(style);
                break;
            case 163:
                MathScriptProperties target = (MathScriptProperties) currentMathObject();
                applyMathDelimiter(target, style);
                break;
            case 166:
                handleMathPosition(style);
                break;
            case 167:
                applyMathCharPosition((MathGroupCharacterProperties) currentMathObject(),
                                      style);
                break;
            case 171:
            case 172:
            case 173:
            case 174:
                MathContainerProperties containerParams = (MathContainerProperties) currentMathObject();
                applyMathGroupProps(containerParams, style);
                break;
            case 176:
            case 177:
            case 178:
                applyMathCharProps(((MathNaryProperties) currentMathObject()),
                                   style);
                break;
            case 179:
                handleMathChar(style);
                break;
            case 180:
                handleMathGrow(style);
                break;
            case 182:
                applyMathSizeFlag((AccentFilter) currentMathObject(),
                                  style);
                break;
            case 186:
                applyMathHideFlag((BorderFilter) currentMathObject(),
                                  style);
                break;
            case 191:
            case 192:
                handleMathAlignment(style);
                break;
            case 201:
            case 202:
            case 203:
                applyMathFunction(((MathBorderBoxProperties) currentMathObject()),
                                  style);
                break;
            case 204:
                // Type 204 is a line-break setting for math object type 5 but a run property when
                // the parent group is type 195; handleMathLineBreak makes that choice.
                handleMathLineBreak(style);
                break;
            case 205:
                handleMathRunProperty(style);
                break;
            case 206:
                applyMathSpacing(((MathLeafProperties) currentMathObject()),
                                 style);
                break;
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
                applyMathAccentFlags(((OfficeMathFlags) currentMathObject()),
                                     style);
                break;
            default:
                super.handleValue(style);
        }
    }

    private static boolean parseOnFlag(RtfToken style)
    {
        // Only the exact lowercase text "on" gives true; "off", "ON", "1" and empty text all give
        // false.
        return "on".equals(style.getText());
    }

    private static char parseFirstChar(RtfToken style)
    {
        String text;
        // Empty text yields '\0' instead of throwing; otherwise only the first character counts,
        // so "abc" sets 'a'.
        if ((text = style.getText()).length() > 0)
        {
            return text.charAt(0);
        } else
        {
            return '\0';
        }
    }

    private void applyMathAccentFlags(OfficeMathFlags element,
                                      RtfToken style)
    {
        // Parsed once before the switch because every case stores the same flag; a type with no
        // case leaves the element unchanged.
        boolean negativeValue = parseOnFlag(style);
        switch (currentTokenType())
        {
            case 218:
                element.setNoBreakBefore(negativeValue);
                break;
            case 219:
                element.setWrapIndent(negativeValue);
                break;
            case 220:
                element.setCenterAlign(negativeValue);
                break;
            case 221:
                element.setJustified(negativeValue);
                break;
            case 222:
                element.setFitToWidth(negativeValue);
        }
    }

    private void applyMathDelimiter(MathScriptProperties element,
                                    RtfToken style)
    {
        switch (currentTokenType())
        {
            case 163:
                // Only type 163 reaches this helper; the column count comes from
                // ValueConverter.parseColumns.
                element.setColumns(ValueConverter.parseColumns(style.getText()));
        }
    }

    private void handleMathLineBreak(RtfToken style) throws Exception
    {
        // Math object type 5 takes 204 as an alignment override; for any other type the value is
        // accepted only when the parent group is type 195, and otherwise an IllegalStateException
        // stops the read.
        switch (currentMathObject().getMathObjectType())
        {
            case 5:
                applyMathFunction((MathBorderBoxProperties) currentMathObject(),
                                  style);
                break;
            default:
                if (getReaderState().getElementStack().getParent().getToken().getType() ==
                        195)
                {
                    handleMathRunProperty(style);
                } else
                {
                    throw new IllegalStateException("Unexpected MathObject type for MathLineBreak.");
                }
        }
    }

    private void handleMathRunProperty(RtfToken style) throws Exception
    {
        // The check looks at the parent on the element stack, not the current group, so a 205
        // group must be nested directly inside a 195 group.
        if (getReaderState().getElementStack().getParent().getToken().getType() != 195)
        {
            throw new IllegalStateException("Unexpected token for MathRunProperty.");
        }
        // The boolean result is not checked here, so a word ControlWordHandler cannot apply is
        // dropped without reaching handleFallback.
        controlWordHandler.applyProperty(style);
    }

    private void applyMathFunction(MathBorderBoxProperties props,
                                   RtfToken style)
    {
        switch (currentTokenType())
        {
            case 201:
                props.setHideBottom(parseOnFlag(style));
                break;
            case 202:
                props.setHidePlaceholder(parseOnFlag(style));
                break;
            case 203:
                props.setHideEnd(parseOnFlag(style));
                break;
            case 204:
                // Each 204 value gives a fresh AlignmentAttr that holds only the parsed integer.
                AlignmentAttr override = new AlignmentAttr();
                override.setAlignment(IntParser.parse(style.getText()));
                props.setOverride(override);
                break;
        }
    }

    private void applyMathSizeFlag(AccentFilter props, RtfToken style)
    {
        switch (currentTokenType())
        {
            case 182:
                props.setEnabled(parseOnFlag(style));
        }
    }

    private void applyMathNaryFlags(MathRunProperties props,
                                    RtfToken element)
    {
        // Each of the eight formatting flags is switched on only by the text "on"; any other text
        // turns it off.
        boolean negative = parseOnFlag(element);
        switch (currentTokenType())
        {
            case 143:
                props.setPlain(negative);
                break;
            case 144:
                props.setItalic(negative);
                break;
            case 145:
                props.setUnderlined(negative);
                break;
            case 146:
                props.setBold(negative);
                break;
            case 147:
                props.setStrikethrough(negative);
                break;
            case 148:
                props.setDoubleStrikethrough(negative);
                break;
            case 149:
                props.setCapitals(negative);
                break;
            case 150:
                props.setSmallCaps(negative);
        }
    }

    private void applyMathCharProps(MathNaryProperties props,
                                    RtfToken style)
    {
        // Types 176 to 178 come straight from handleValue; 179 and 180 arrive through
        // handleMathChar and handleMathGrow when the object type is 21.
        switch (currentTokenType())
        {
            case 176:
                props.setIndex(ValueConverter.parseIndex(style.getText()));
                break;
            case 177:
                props.setLocked(parseOnFlag(style));
                break;
            case 178:
                props.setFixed(parseOnFlag(style));
                break;
            case 179:
                props.setCharacter(parseFirstChar(style));
                break;
            case 180:
                props.setStretched(parseOnFlag(style));
        }
    }

    private void applyMathBoxProps(MathAlignmentProperties props,
                                     RtfToken style)
    {
        int width;
        switch (currentTokenType())
        {
            // Types 157 and 158 come straight from handleValue; 159 to 161 arrive through
            // handleMathSpace and handleMathBaseJustification for object type 9.
            case 157:
                props.setCenterHorizontal(parseOnFlag(style));
                break;
            case 158:
                props.setCenterVertical(parseOnFlag(style));
                break;
            case 159:
                // Spacing before is stored unclamped, while spacing after in the next case goes
                // through parseClampedIndex, so "9" stays 9 here but becomes 4 there.
                width = IntParser.parse(style.getText());
                props.setSpacingBefore(width);
                break;
            case 160:
                width = parseClampedIndex(style);
                props.setSpacingAfter(width);
                break;
            case 161:
                width = RtfUtils.parseVerticalAlign(style.getText());
                props.setDirection(width);
        }
    }

    private void applyMathScriptProps(MathDelimiterProperties props,
                                      RtfToken style)
    {
        // Types 152 to 155 come straight from handleValue; 180 arrives through handleMathGrow for
        // object type 6 and sets the hidden flag by the "on" rule.
        switch (currentTokenType())
        {
            case 152:
                props.setOpenChar(parseFirstChar(style));
                break;
            case 153:
                props.setCloseChar(parseFirstChar(style));
                break;
            case 154:
                props.setSeparatorChar(parseFirstChar(style));
                break;
            case 155:
                props.setPadding(ValueConverter.parseSeparatorCount(style.getText()));
                break;
            case 180:
                props.setHidden(parseOnFlag(style));
        }
    }

    private void applyMathPosition(MathPositionProperties props,
                                   RtfToken style)
    {
        // Reached only from handleMathPosition for object type 3.
        switch (currentTokenType())
        {
            case 166:
                props.setPosition(ValueConverter.parsePosition(style.getText()));
        }
    }

    private void applyMathCharPosition(MathGroupCharacterProperties element,
                                       RtfToken style)
    {
        // Type 167 comes straight from handleValue; 166 and 179 arrive through handleMathPosition
        // and handleMathChar for object type 15.
        switch (currentTokenType())
        {
            case 166:
                element.setPosition(ValueConverter.parsePosition(style.getText()));
                break;
            case 167:
                element.setOffset(ValueConverter.parseCharOffset(style.getText()));
                break;
            case 179:
                element.setCharacter(parseFirstChar(style));
        }
    }

    private void applyMathGroupProps(MathContainerProperties props,
                                       RtfToken element)
    {
        int width;
        // Integer rules: 159, 172 and 174 keep the parsed value, 160 and 173 are clamped to 0..4,
        // and 161 goes through RtfUtils.parseVerticalAlign.
        switch (currentTokenType())
        {
            case 159:
                width = IntParser.parse(element.getText());
                props.setSpacingBefore(width);
                break;
            case 160:
                width = parseClampedIndex(element);
                props.setSpacingAfter(width);
                break;
            case 161:
                width = RtfUtils.parseVerticalAlign(element.getText());
                props.setDirection(width);
                break;
            case 171:
                props.setBreakable(parseOnFlag(element));
                break;
            case 172:
                width = IntParser.parse(element.getText());
                props.setGap(width);
                break;
            case 173:
                width = parseClampedIndex(element);
                props.setPadding(width);
                break;
            case 174:
                width = IntParser.parse(element.getText());
                props.setWidth(width);
        }
    }

    private void handleMathAlignment(RtfToken style)
    {
        switch (currentTokenType())
        {
            case 191:
                // Replaces the default 1 set in beginElement; the value is used when the enclosing
                // 194 group ends.
                this.pendingAlignment = IntParser.parse(style.getText());
                break;
            case 192:
                // pendingMathBlock exists only after a 194 group has opened on this handler, so a
                // 192 value relies on that order.
                pendingMathBlock.setHorizontalAlignment(ValueParser.parseHorizontalAlignment(style.getText()));
        }
    }

    private void applyMathCharCode(MathAccentProperties element,
                                   RtfToken style)
    {
        // Reached only from handleMathChar for object type 2.
        switch (currentTokenType())
        {
            case 179:
                element.setCharacter(parseFirstChar(style));
        }
    }

    private static void applyMathSpacing(MathLeafProperties element,
                                         RtfToken style)
    {
        int offset;
        // A parsed zero leaves the current shift in place, so "0" cannot reset an earlier shift;
        // "-3" or "12" are stored as given.
        if ((offset = IntParser.parse(style.getText())) != 0)
        {
            element.setShift(offset);
        }
    }

    private void applyMathHideFlag(BorderFilter element, RtfToken style)
    {
        switch (currentTokenType())
        {
            case 186:
                element.setSuppressed(parseOnFlag(style));
        }
    }

    private void handleMathGrow(RtfToken style)
    {
        // Object type 6 routes to the delimiter helper and 21 to the n-ary helper; any other type
        // stops the read with an IllegalStateException.
        switch (currentMathObject().getMathObjectType())
        {
            case 6:
                applyMathScriptProps((MathDelimiterProperties) currentMathObject(),
                        style);
                break;
            case 21:
                applyMathCharProps((MathNaryProperties) currentMathObject(),
                        style);
                break;
            default:
                throw new IllegalStateException("Unexpected MathObject type for MathGrow.");
        }
    }

    private void handleMathPosition(RtfToken style)
    {
        // The position value applies to object type 3 or 15; other types throw.
        switch (currentMathObject().getMathObjectType())
        {
            case 3:
                applyMathPosition((MathPositionProperties) currentMathObject(),
                        style);
                break;
            case 15:
                applyMathCharPosition((MathGroupCharacterProperties) currentMathObject(),
                        style);
                break;
            default:
                throw new IllegalStateException("Unexpected MathObject type for MathPosition.");
        }
    }

    private void handleMathBaseJustification(RtfToken style)
    {
        // Type 161 shares the two targets used for spacing: type 9 and type 19 objects, with any
        // other type throwing.
        switch (currentMathObject().getMathObjectType())
        {
            case 9:
                applyMathBoxProps((MathAlignmentProperties) currentMathObject(), style);
                break;
            case 19:
                applyMathGroupProps((MathContainerProperties) currentMathObject(), style);
                break;
            default:
                throw new IllegalStateException("Unexpected MathObject type for MathBaseJustification.");
        }
    }

    private void handleMathChar(RtfToken style)
    {
        // The character value applies to object types 2, 15 and 21, each through its own helper;
        // other types throw.
        switch (currentMathObject().getMathObjectType())
        {
            case 2:
                applyMathCharCode((MathAccentProperties) currentMathObject(),
                        style);
                break;
            case 15:
                applyMathCharPosition((MathGroupCharacterProperties) currentMathObject(),
                        style);
                break;
            case 21:
                applyMathCharProps((MathNaryProperties) currentMathObject(),
                        style);
                break;
            default:
                throw new IllegalStateException("Unexpected MathObject type for MathChar.");
        }
    }

    private void handleMathSpace(RtfToken style)
    {
        // Spacing values 159 and 160 go to type 9 or type 19 objects; other types throw.
        switch (currentMathObject().getMathObjectType())
        {
            case 9:
                applyMathBoxProps((MathAlignmentProperties) currentMathObject(),
                        style);
                break;
            case 19:
                applyMathGroupProps((MathContainerProperties) currentMathObject(),
                        style);
                break;
            default:
                throw new IllegalStateException("Unexpected MathObject type for MathSpace.");
        }
    }

    private int currentTokenType()
    {
        // The type of the group on top of the element stack; the apply helpers switch on this, not
        // on the HandlerKey that handleValue used.
        return getReaderState().getElementStack().getCurrent()
                .getToken().getType();
    }

    private AbstractMathProperties currentMathObject()
    {
        // Returns null when the sink's container is not an OfficeMath; handleProperty copes with
        // that through asType, while the casts in handleValue rely on an OfficeMath container
        // being present.
        return getContentSink().getContainer() instanceof OfficeMath ?
                                ((OfficeMath) getContentSink().getContainer()).getMathObject() :
                                null;
    }

    // Clamps the parsed value to the range 0..4
    private static int parseClampedIndex(RtfToken style)
    {
        int index;
        // For example "-2" gives 0, "3" gives 3 and "7" gives 4.
        if ((index = IntParser.parse(style.getText())) < 0)
        {
            return 0;
        } else if (index > 4)
        {
            return 4;
        }
        return index;
    }

    @Override
    public final RunAttrCollection getRunProperties()
    {
        RunAttrCollection defaults = new RunAttrCollection();
        // With an OfficeMath container its own run property collection is returned; otherwise each
        // call gets a fresh empty collection.
        if (getContentSink().getContainer() instanceof OfficeMath)
        {
            defaults = ((OfficeMath) getContentSink().getContainer()).getRunPr();
        }
        return defaults;
    }

    @Override
    public final ParagraphAttrCollection getParagraphProperties()
    {
        // Paragraph properties never come from the math container: each call returns a new empty
        // collection.
        return new ParagraphAttrCollection();
    }

    /**
     * The position of each keyword is the case number handleProperty switches on, so their order
     * must stay as it is.
     */
    private static final KeywordTable justificationKeys = new KeywordTable("\\mjc", "\\maln");

}
