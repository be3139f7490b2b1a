/*
 * Turns a list or outline style element from an OpenDocument reader into a ListStyle that is
 * backed by a new document list. The list's own attributes are read first, then each level child,
 * then the per-level style names are resolved. Attribute and child names are matched by their
 * index in ELEMENTS. Each level element kind has its own reader: numbered and outline levels build
 * a numbering format from prefix, suffix and display depth; bullet levels use the bullet
 * character; image levels register a picture bullet. Unsupported attributes and children produce
 * warnings rather than errors.
 */
package tika.words;

final class ListStyleConverter {
    /**
     * The order matters: readLevels records the style name for each level, applyLevelNames needs
     * those names, and the style is registered only after it is complete.
     */
    static BaseStyle readList(OdtReader reader, String elementName, boolean isOutlineNumber) throws Exception {
        ListStyle list;

        (list = new ListStyle()).setList(reader.getDocument().getLists().add(1));

        readListAttributes(reader, elementName, list);
        readLevels(reader, elementName, list);
        applyLevelNames(reader, list);

        reader.getStyles().add(list, reader.isInHeading(), isOutlineNumber);

        return list;
    }

    /**
     * For each of the nine levels, looks up the style whose name readLevelAttributes or
     * readBulletLevel stored in that level's slot. The lookup result is used only if it is a
     * ParagraphProperties3 whose getBorders run properties are non-empty; those properties are
     * then copied onto the level's run properties.
     */
    private static void applyLevelNames(OdtReader reader, ListStyle list) {
        for (int i = 0; i < 9; ++i) {
            BaseStyle style;

            if ((style = reader.getStyles().getStyle(list.getLevelNumberFormats().get(i), null, reader.isInHeading())) instanceof ParagraphProperties3) {
                RunProperties2 props;

                props = tika.words.internal.CollectionUtil.castOrNull(style, ParagraphProperties3.class).getBorders();

                if (props != null && props.getCount() > 0)
                    props.copyTo(list.getList().getListLevels().get(i).getRunProps());
            }
        }
    }

    /**
     * Style-name attributes are consumed by parseStyleName. Any consecutive-numbering attribute
     * only produces a warning, so ListStyle's flag is never set from here.
     */
    private static void readListAttributes(OdtReader reader, String elementName, ListStyle list) {
        ElementReader elements;

        (elements = reader.getXmlReader()).moveToElement();

        while (elements.moveToNextAttribute()) {
            if (OdtReader.parseStyleName(elements, list))
                continue;

            if ("consecutive-numbering".equals(elements.getLocalName()))
                reader.warnUnsupportedNode(
                        256, false, tika.words.internal.MessageFormatter.format("text:{0}", elementName));
        }

        // An outline-style element that has no name still gets one ("Outline"), so the style can
        // be found by name later.
        if (!tika.words.internal.StringUtil.isNotEmpty(list.getName()) && "outline-style".equals(elementName))
            list.setName("Outline");
    }

    /**
     * Level 0 starts at 1 even when no child sets a start value. The loop counts only recognised
     * level elements and skips every other child.
     */
    private static void readLevels(OdtReader reader, String elementName, ListStyle listStyle) throws Exception {
        ElementReader elements;

        (elements = reader.getXmlReader()).moveToElement();
        int level = 0;

        listStyle.getList().getListLevels().get(0).setStartAt(1);

        while (elements.moveToNextChild(elementName)) {
            if (isLevelElement(elements.getLocalName())) {
                readLevel(reader, listStyle);
                ++level;
            } else
                elements.skip();
        }

        // When exactly one level element was read, the list definition is given list type 0. Lists
        // with zero or several levels keep their type.
        if (level == 1)
            listStyle.getList().getListDef().setListType(0);
    }

    /**
     * Returns true only for the four level-style element names. Because of this filter,
     * readLevel's switch only ever sees cases 0 to 3.
     */
    private static boolean isLevelElement(String value) {
        if (!"outline-level-style".equals(value) && !"list-level-style-number".equals(value) &&
                !"list-level-style-bullet".equals(value) && !"list-level-style-image".equals(value))
            return false;

        return true;
    }

    private static void readLevel(OdtReader reader, ListStyle listStyle) throws Exception {
        int levelIndex;
        ElementReader elements;

        // The ODF level attribute is 1-based and defaults to "1", so the result is a 0-based
        // index. For example, level="3" gives index 2.
        levelIndex = tika.words.internal.NumberParser.parseInt((elements = reader.getXmlReader()).getAttribute("level", "1")) - 1;

        // Returns the reader to the element after the attribute read, so the attribute loops below
        // start from the first attribute.
        elements.moveToElement();

        // A level outside the valid index range is ignored and nothing is written to the list.
        if (!ListLevel.isValidLevelIndex(levelIndex))
            return;

        ListLevel level = listStyle.getList().getListLevels().get(levelIndex);

        switch (ELEMENTS.indexOf(elements.getLocalName())) {
            case 0: // outline-level-style

                readLevelAttributes(reader, listStyle, level, "outline-level-style");
                readLevelChildren(reader, listStyle, level, "outline-level-style");
                break;

            case 1: // list-level-style-number

                readLevelAttributes(reader, listStyle, level, "list-level-style-number");
                readLevelChildren(reader, listStyle, level, "list-level-style-number");
                break;

            case 2: // list-level-style-bullet

                readBulletLevel(reader, listStyle, level);
                readLevelChildren(reader, listStyle, level, "list-level-style-bullet");
                break;

            case 3: // list-level-style-image

                readImageLevel(reader, level);
                break;

            default:

                throw new IllegalStateException(
                        tika.words.internal.MessageFormatter.format("Unknown list level style: '{0}'", elements.getLocalName()));
        }

        // After the level-specific reading, the list style's own getBorders run properties, when
        // present, are copied onto the level.
        if (listStyle.getBorders() != null)
            listStyle.getBorders().copyTo(level.getRunProps());
    }

    /**
     * Walks the children of the given level element. List-level-properties go to ListLevelReader.
     * Text-properties are parsed against the list style and copied onto the level only when
     * non-empty. Any other child is skipped whole.
     */
    private static void readLevelChildren(OdtReader reader, ListStyle list, ListLevel level, String parentElement) {
        ElementReader elements = reader.getXmlReader();

        while (elements.moveToNextChild(parentElement))
            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                case 4: // list-level-properties

                    ListLevelReader.readListLevel(reader, level);
                    break;

                case 5: // text-properties

                    RunProperties2 properties;

                    if ((properties = TextStyleReader.parse(reader, list)).getCount() > 0)
                        properties.copyTo(level.getRunProps());

                    break;

                default:

                    elements.skip();
                    break;
            }
    }

    /**
     * Reads the attributes of a numbered or outline level and sets its number style, start value
     * and number format. Number style 255 stays in place when there is no num-format attribute.
     * Display levels and start value both default to 1, and prefix and suffix default to empty.
     */
    private static void readLevelAttributes(OdtReader reader, ListStyle list, ListLevel level, String parentElement) {
        ElementReader elements = reader.getXmlReader();

        level.setNumberStyle(255);

        int displayLevels = 1;
        int startAt = 1;

        String numSuffix = "";
        String numPrefix = "";

        while (elements.moveToNextAttribute()) {
            String value = elements.getValue();

            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                // The level attribute was already parsed by readLevel.
                case 6: // level

                    break;

                case 7: // num-format

                    level.setNumberStyle(NumberingFormats.toNumberingCode(value));
                    break;

                case 8: // display-levels

                    displayLevels = elements.getIntValue();
                    break;

                case 9: // style-name

                    // Stores the unescaped text style name in this level's slot, for
                    // applyLevelNames to resolve.
                    list.getLevelNumberFormats().set(level.getLevelIndex(), FieldUtils.unescapeSymbols(value));
                    break;

                case 10: // start-value

                    startAt = elements.getIntValue();
                    break;

                case 11: // num-suffix

                    numSuffix = value;
                    break;

                case 12: // num-prefix

                    numPrefix = value;
                    break;

                case 13: // num-letter-sync

                    reader.warnUnsupportedNode(256, false, parentElement);
                    break;

                default:

                    reader.warnUnexpectedTag(parentElement, elements.getLocalName());
                    break;
            }
        }

        level.setStartAt(startAt);
        level.setNumberFormat(buildNumberFormat(numPrefix, numSuffix, level.getLevelIndex(), displayLevels, reader));
    }

    /**
     * For bullet levels the number style is set to 23 and the number format is the bullet-char
     * attribute. When that attribute is absent, the format is empty. Prefix, suffix and relative
     * size produce warnings only.
     */
    private static void readBulletLevel(OdtReader reader, ListStyle list, ListLevel level) {
        ElementReader elements = reader.getXmlReader();

        level.setNumberStyle(23);

        String bulletChar = "";

        while (elements.moveToNextAttribute()) {
            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                case 6: // level

                    break;

                case 9: // style-name

                    list.getLevelNumberFormats().set(level.getLevelIndex(), FieldUtils.unescapeSymbols(elements.getValue()));
                    break;

                case 14: // bullet-char

                    bulletChar = elements.getValue();
                    break;

                case 11: // num-suffix
                case 12: // num-prefix
                case 15: // bullet-relative-size

                    reader.warnUnsupportedNode(256, false, "text:list-level-style-bullet");
                    break;

                default:

                    reader.warnUnexpectedTag("list-level-style-bullet", elements.getLocalName());
                    break;
            }
        }

        level.setNumberFormat(bulletChar);
    }

    /**
     * Image bullets are built as a Shape whose attributes come from the element. The shape is
     * registered as a picture bullet, and the returned index is stored on the level. The number
     * format is a single fixed character. Embedded binary data produces a warning only.
     */
    private static void readImageLevel(OdtReader reader, ListLevel level) throws Exception {
        ElementReader elements = reader.getXmlReader();

        level.setNumberStyle(23);

        Shape shape;
        shape = new Shape(reader.getDocument(), 75);
        shape.setShapeAttr(4097, 0);

        ShapeDataReader.readShapeAttributes(reader, shape, "list-level-style-image");

        level.setNumberFormat(tika.words.internal.MessageFormatter.repeat('\uf0b7', 1));
        level.setListIndex(reader.getDocument().getLists().addPictureBullet(shape));

        while (elements.moveToNextChild("list-level-style-image"))
            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                case 4: // list-level-properties

                    ListLevelReader.readListLevel(reader, level);
                    break;

                case 16: // binary-data

                    reader.warnUnsupportedNode(256, true, "text:list-level-style-image");
                    break;

                default:

                    elements.skip();
                    break;
            }
    }

    /**
     * Builds the format as prefix, then one placeholder character per displayed level joined by
     * '.', then suffix. For example, with levelIndex 2, displayLevels 2, prefix "(" and suffix
     * ")", the loop runs for levels 1 and 2. That gives "(", char 1, ".", char 2, ")", which is
     * five characters.
     */
    private static String buildNumberFormat(String prefix, String suffix, int levelIndex, int displayLevels,
                                            OdtReader reader) {
        String result = "";

        prefix = tika.words.internal.MessageFormatter.concat(result, prefix);

        // Level placeholders are the characters with codes 0..8
        for (int level = levelIndex + 1 - displayLevels; level <= levelIndex; ++level) {
            prefix = tika.words.internal.MessageFormatter.append(prefix, (char) level);

            if (level != levelIndex)
                prefix = tika.words.internal.MessageFormatter.append(prefix, '.');
        }

        // A result longer than 31 characters produces a warning and is cut to its first 31
        // characters.
        if ((result = tika.words.internal.MessageFormatter.concat(prefix, suffix)).length() > 31) {
            reader.emitWarning(65536,
                    "Examplesoft.Docs model only support 30 symbols or less in NumberFormat. Excessive symbols will be truncated.");
            result = tika.words.internal.MessageFormatter.truncate(result, 31);
        }

        return result;
    }

    /**
     * The index of each name here is the case number used in the switches above, so inserting or
     * reordering entries would change the meaning of every case.
     */
    private static final tika.words.internal.KeywordTable ELEMENTS = new tika.words.internal.KeywordTable("outline-level-style", "list-level-style-number",
            "list-level-style-bullet",
            "list-level-style-image", "list-level-properties", "text-properties", "level", "num-format",
            "display-levels", "style-name",
            "start-value", "num-suffix", "num-prefix", "num-letter-sync", "bullet-char", "bullet-relative-size",
            "binary-data");
}
