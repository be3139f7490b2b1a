package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Represents the DISPLAYBARCODE field.
 */
public class FieldBarcode extends Field implements SwitchedField
{
  //#region APIs
    /**
     * 获取barcode的邮政地址值（第一个参数）
   */
  public String getPostalAddress() throws Exception { return getFieldCodeInfo().resolveName(0); }

  public void setPostalAddress(String value) throws Exception { getFieldCodeInfo().setArgumentAt(0, value); }

    /**
     * 获取barcode的{@link #BARCODE_TEXT_BOOKMARK}开关状态
   */
  public boolean isBookmark() throws Exception { return getFieldCodeInfo().isKnown(BARCODE_TEXT_BOOKMARK); }

  public void isBookmark(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue(BARCODE_TEXT_BOOKMARK, value); }

    /**
     * 获取barcode的{@link #FACING_IDENTIFICATION_MARK}值
   */
  public String getFacingIdentificationMark() throws Exception { return getFieldCodeInfo().getText(FACING_IDENTIFICATION_MARK, false); }

  public void setFacingIdentificationMark(String value) throws Exception { getFieldCodeInfo().setText(FACING_IDENTIFICATION_MARK, value); }

    /**
     * 获取barcode的{@link #US_POSTAL_DELIVERY_POINT}开关状态
   */
  public boolean isUSPostalAddress() throws Exception { return getFieldCodeInfo().isKnown(US_POSTAL_DELIVERY_POINT); }

  public void isUSPostalAddress(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue(US_POSTAL_DELIVERY_POINT, value); }
//#endregion

  //#region internals
  final void copyBarcodeSettings(BarcodeParameters parameters) throws Exception
  {
    // Each value is read fresh from the field code, so the parameters reflect the code as it
    // stands at the moment of the call.
    parameters.setPostalAddress(getPostalAddress());
    parameters.isBookmark(isBookmark());
    parameters.setFacingIdentificationMark(getFacingIdentificationMark());
    parameters.isUSPostalAddress(isUSPostalAddress());
  }
    //endregion

    //#region abstract overrides
    @Override
  final CursorRange getDisplayRange() throws Exception
  {
    return MergeBarcodeSwitches.toRange(this);
  }
//#endregion

    //#region SwitchedField members
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
        switch (switchNames.indexOf(switchName))
        {
            case 0:
            case 1:  return 1;
            case 2:  return 2;
        }
        return 0;
    }
    //#endregion

    //#region STATIC_API
    private static final String BARCODE_TEXT_BOOKMARK = "\\b";
    private static final String US_POSTAL_DELIVERY_POINT = "\\u";
    private static final String FACING_IDENTIFICATION_MARK = "\\f";
    /**
     * The order of names here fixes the indexes that getSwitchType switches on, so reordering or
     * inserting entries changes the type reported for each switch.
     */
    private static final KeywordTable switchNames
            = new KeywordTable(
            BARCODE_TEXT_BOOKMARK,
            US_POSTAL_DELIVERY_POINT,
            FACING_IDENTIFICATION_MARK
    );
//#endregion
}
