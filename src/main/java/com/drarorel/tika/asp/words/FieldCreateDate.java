package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Represents the CREATEDATE field.
 */
public class FieldCreateDate extends Field implements SwitchedField
{
    //#region Abstract overrides
    /*
     *@return 返回时间格式化后的结果
     */
    @Override
    final FieldCommand createResult() {
        FieldCreateDate field = this;
        // The date comes from the main document reached through the start node, so every
        // CREATEDATE field in that document starts from the same creation time.
        DateField formatter = buildDateValue(getStart().getMainDocument());
        return new TextFieldCommand(this, formatter);
    }

    private  static DateField buildDateValue(Document document)
    {
        // The stored creation time goes through DateTimeHelper.toUniversalTime before wrapping, so
        // the DateField holds the converted value rather than the raw property.
        return new DateField(DateTimeHelper.toUniversalTime(document.getBuiltInDocumentProperties().getCreateTimeValue()));
    }

    //endregion

    //#region APIs
    /**
     * 获取“\h”开关状态，即是否使用农历
     */
    public boolean getUseLunarCalendar() throws Exception { return getFieldCodeInfo().isKnown(DISPLAY_LUNAR_CALENDAR); }

    public void setUseLunarCalendar(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue(DISPLAY_LUNAR_CALENDAR, value); }

    public boolean getUseSakaEraCalendar() throws Exception { return getFieldCodeInfo().isKnown(DISPLAY_SAKA_ERA_CALENDAR); }

    public void setUseSakaEraCalendar(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue(DISPLAY_SAKA_ERA_CALENDAR, value); }

    /**
     * Gets whether the Um Al Qura calendar switch is set.
     *
     * @return True if the switch was found
     */
    public boolean getUseUmAlQuraCalendar() throws Exception { return getFieldCodeInfo().isKnown(DISPLAY_UM_AL_QURA_CALENDAR); }

    public void setUseUmAlQuraCalendar(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue(DISPLAY_UM_AL_QURA_CALENDAR, value); }
    //#endregion

    //#region SwitchedField members
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
        // All three calendar switches, indexes 0 to 2 in the table below, report type 1, which
        // matches their flag-style isKnown accessors. Any other index reports 0.
        switch (switchNames.indexOf(switchName))
        {
            case 0:
            case 1:
            case 2: return 1;
        }
        return 0;
    }
    //#endregion

    //#region STATIC_API
    private static final String DISPLAY_LUNAR_CALENDAR = "\\h";
    private static final String DISPLAY_SAKA_ERA_CALENDAR = "\\s";
    private static final String DISPLAY_UM_AL_QURA_CALENDAR = "\\u";
    private static final KeywordTable switchNames
            = new KeywordTable(
            DISPLAY_LUNAR_CALENDAR,
            DISPLAY_SAKA_ERA_CALENDAR,
            DISPLAY_UM_AL_QURA_CALENDAR
    );
    /**
     * This shares buildDateValue with createResult, so both paths give the same date.
     */
    static ResultFactory createDateFactory = new DateFactory();
    static final class DateFactory implements ResultFactory
    {
        @Override
        public final Value build(Document document, FieldValueSource source)
        {
            // The source argument is not used: the value depends only on the document passed in.
            return buildDateValue(document);
        }
    }
//#endregion
}
