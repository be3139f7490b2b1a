package tika.words;

/**
 * Represents the AUTONUMOUT field.
 */
public class FieldAutoNumOut extends Field
{
  //#region abstract overrides
  @Override
  final FieldRange createResult() throws Exception
  {
    // This shares AutoNumHelper with the other AUTONUM fields. It does not implement
    // SwitchedField, so it exposes no switches.
    return AutoNumHelper.getFieldResult(this);
  }
//#endregion
}
