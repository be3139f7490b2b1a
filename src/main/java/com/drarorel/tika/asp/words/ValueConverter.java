package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

/**
 * Converts between the keywords of WordprocessingML and web extension parts and the codes the
 * model keeps for them. Names are matched without regard to case; an unknown name gives the
 * default code, and a code without a name gives "".
 */
final class ValueConverter
{
    private ValueConverter()
    {
    }

    static int parseBehavior(String value)
    {
        return behaviors.getValue(value, BuildingBlockBehavior.DEFAULT);
    }

    static String formatBehavior(int behavior)
    {
        return behaviors.getName(behavior, "");
    }

    static int parseTextInputType(String value)
    {
        return textInputTypes.getValue(value, TextFormFieldType.REGULAR);
    }

    static String textInputTypeToString(int type)
    {
        return textInputTypes.getName(type, "");
    }

    static int parseCalendarType(String value)
    {
        return calendarTypes.getValue(value, SdtCalendarType.DEFAULT);
    }

    static int parseStoreType(String value)
    {
        return storeTypes.getValue(value, WebExtensionStoreType.DEFAULT);
    }

    static String formatStoreType(int storeType)
    {
        return storeTypes.getName(storeType, "");
    }

    static int parseBindingType(String value)
    {
        return bindingTypes.getValue(value, WebExtensionBindingType.DEFAULT);
    }

    static String formatBindingType(int bindingType)
    {
        return bindingTypes.getName(bindingType, "");
    }

    /**
     * The dock state of a task pane.
     */
    static int parse(String value)
    {
        return dockStates.getValue(value, TaskPaneDockState.RIGHT);
    }

    static String dockStateToString(int dockState)
    {
        return dockStates.getName(dockState, "");
    }

    static int parseFontFamily(String value)
    {
        return fontFamilies.getValue(value, FontFamily.AUTO);
    }

    static String formatFamily(int family)
    {
        return fontFamilies.getName(family, "");
    }

    /**
     * The w:lock value of a content control (ST_Lock): 0 unlocked, 1 contents locked, 2 control
     * and contents locked, 3 control locked; an unknown value gives 0.
     */
    static int parseLockMode(String value)
    {
        return lockModes.getValue(value, 0);
    }

    private static final FontTable lockModes = new FontTable();
    private static final FontTable behaviors = new FontTable();
    private static final FontTable textInputTypes = new FontTable();
    private static final FontTable calendarTypes = new FontTable();
    private static final FontTable storeTypes = new FontTable();
    private static final FontTable bindingTypes = new FontTable();
    private static final FontTable dockStates = new FontTable();
    private static final FontTable fontFamilies = new FontTable();

    static
    {
        // The first name added for a code is the one written.
        lockModes.add("unlocked", 0);
        lockModes.add("contentLocked", 1);
        lockModes.add("sdtContentLocked", 2);
        lockModes.add("sdtLocked", 3);

        behaviors.add("content", BuildingBlockBehavior.CONTENT);
        behaviors.add("p", BuildingBlockBehavior.PARAGRAPH);
        behaviors.add("pg", BuildingBlockBehavior.PAGE);

        textInputTypes.add("regular", TextFormFieldType.REGULAR);
        textInputTypes.add("number", TextFormFieldType.NUMBER);
        textInputTypes.add("date", TextFormFieldType.DATE);
        textInputTypes.add("currentDate", TextFormFieldType.CURRENT_DATE);
        textInputTypes.add("currentTime", TextFormFieldType.CURRENT_TIME);
        textInputTypes.add("calculated", TextFormFieldType.CALCULATED);

        calendarTypes.add("gregorian", SdtCalendarType.GREGORIAN);
        calendarTypes.add("gregorianArabic", SdtCalendarType.GREGORIAN_ARABIC);
        calendarTypes.add("gregorianMeFrench", SdtCalendarType.GREGORIAN_ME_FRENCH);
        calendarTypes.add("gregorianUs", SdtCalendarType.GREGORIAN_US);
        calendarTypes.add("gregorianXlitEnglish", SdtCalendarType.GREGORIAN_XLIT_ENGLISH);
        calendarTypes.add("gregorianXlitFrench", SdtCalendarType.GREGORIAN_XLIT_FRENCH);
        calendarTypes.add("hebrew", SdtCalendarType.HEBREW);
        calendarTypes.add("hijri", SdtCalendarType.HIJRI);
        calendarTypes.add("japan", SdtCalendarType.JAPAN);
        calendarTypes.add("korea", SdtCalendarType.KOREA);
        calendarTypes.add("none", SdtCalendarType.NONE);
        calendarTypes.add("saka", SdtCalendarType.SAKA);
        calendarTypes.add("taiwan", SdtCalendarType.TAIWAN);
        calendarTypes.add("thai", SdtCalendarType.THAI);

        storeTypes.add("SPCatalog", WebExtensionStoreType.SP_CATALOG);
        storeTypes.add("OMEX", WebExtensionStoreType.OMEX);
        storeTypes.add("SPApp", WebExtensionStoreType.SP_APP);
        storeTypes.add("Exchange", WebExtensionStoreType.EXCHANGE);
        storeTypes.add("FileSystem", WebExtensionStoreType.FILE_SYSTEM);
        storeTypes.add("Registry", WebExtensionStoreType.REGISTRY);
        storeTypes.add("EXCatalog", WebExtensionStoreType.EX_CATALOG);

        bindingTypes.add("matrix", WebExtensionBindingType.MATRIX);
        bindingTypes.add("table", WebExtensionBindingType.TABLE);
        bindingTypes.add("text", WebExtensionBindingType.TEXT);

        dockStates.add("right", TaskPaneDockState.RIGHT);
        dockStates.add("left", TaskPaneDockState.LEFT);

        fontFamilies.add("auto", FontFamily.AUTO);
        fontFamilies.add("roman", FontFamily.ROMAN);
        fontFamilies.add("swiss", FontFamily.SWISS);
        fontFamilies.add("modern", FontFamily.MODERN);
        fontFamilies.add("script", FontFamily.SCRIPT);
        fontFamilies.add("decorative", FontFamily.DECORATIVE);
    }
}
