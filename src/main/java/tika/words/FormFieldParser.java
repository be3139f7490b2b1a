/*
 * Parses a w:ffData element into a new FormFieldProperties and attaches it to the element reader
 * once all children are read. readFormData handles the common children and delegates textInput,
 * checkBox and ddList to helpers that fill the same object. Every level looks names up in one
 * keyword table, so a shared name such as default maps to case 13 in all three helpers.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class FormFieldParser {
    static void readFormData(ElementReader2 r, CompatibilitySettings settings) {
        FormFieldProperties formFieldInfo = new FormFieldProperties();

        while (r.readChildOf("ffData")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 0: // name
                    formFieldInfo.setName(r.getAttribute("val", null));
                    break;

                case 1: // enabled
                    formFieldInfo.setEnabled(r.getBoolValue());
                    break;

                case 2: // calcOnExit
                    formFieldInfo.setCalculateOnExit(r.getBoolValue());
                    break;

                case 3: // entryMacro
                    formFieldInfo.setEntryMacro(r.getAttribute("val", null));
                    break;

                case 4: // exitMacro
                    formFieldInfo.setExitMacro(r.getAttribute("val", null));
                    break;

                case 5: // helpText
                    // Own help starts true and a type attribute then overrides it: type text keeps
                    // it true, any other type value makes it false, and no type attribute leaves
                    // it true.
                    formFieldInfo.setOwnHelp(true);

                    while (r.readNextAttribute()) {
                        switch (keywords.indexOf(r.getLocalName())) {
                            case 10: // type
                                formFieldInfo.setOwnHelp("text".equals(r.getValue()));
                                break;

                            case 11: // val
                                formFieldInfo.setHelpText(r.getValue());
                                break;

                            default:
                                r.getLocalName();
                                break;
                        }
                    }

                    break;

                case 6: // statusText
                    // Status text follows the same rule as help text, using its own flag.
                    formFieldInfo.setOwnStatus(true);

                    while (r.readNextAttribute()) {
                        switch (keywords.indexOf(r.getLocalName())) {
                            case 10: // type
                                formFieldInfo.setOwnStatus("text".equals(r.getValue()));
                                break;

                            case 11: // val
                                formFieldInfo.setStatusText(r.getValue());
                                break;

                            default:
                                r.getLocalName();
                                break;
                        }
                    }

                    break;

                case 7: // textInput
                    readTextInput(r, formFieldInfo);
                    break;

                case 8: // checkBox
                    readCheckBox(r, formFieldInfo, settings);
                    break;

                case 9: // ddList
                    readDropDown(r, formFieldInfo);
                    break;

                default:
                    r.skipElement();
                    break;
            }
        }

        // The properties are attached to the reader, not returned; an ffData without recognised
        // children still attaches default-constructed properties.
        r.setFormFieldProperties(formFieldInfo);
    }

    /**
     * Fills the text-input fields: type goes through DateParser.parseTextInputType, max length is
     * read as an integer, and other children are skipped.
     */
    private static void readTextInput(ElementReader2 r, FormFieldProperties formFieldInfo) {
        while (r.readChildOf("textInput")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 10: // type
                    formFieldInfo.setTextInputType(DateParser.parseTextInputType(r.getAttribute("val", null)));
                    break;

                case 12: // maxLength
                    formFieldInfo.setMaxLength(r.getIntValue());
                    break;

                case 13: // default
                    formFieldInfo.setTextInputDefault(r.getAttribute("val", null));
                    break;

                case 14: // format
                    formFieldInfo.setTextInputFormat(r.getAttribute("val", null));
                    break;

                default:
                    r.skipElement();
                    break;
            }
        }
    }

    private static void readCheckBox(ElementReader2 r, FormFieldProperties formFieldInfo, CompatibilitySettings settings) {
        while (r.readChildOf("checkBox")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 13: // default
                    formFieldInfo.setCheckBoxDefault(r.getBoolValue());
                    break;

                case 15: // size
                    // An explicit size turns automatic sizing off before the size is read with the
                    // compatibility settings. A sizeAuto element later in the same checkBox sets
                    // the flag again, so whichever of the two comes last wins.
                    formFieldInfo.setSizeAuto(false);
                    formFieldInfo.setCheckBoxSize(r.getSizeValue(settings));
                    break;

                case 16: // sizeAuto
                    formFieldInfo.setSizeAuto(r.getBoolValue());
                    break;

                case 17: // checked
                    formFieldInfo.setCheckBoxChecked(r.getBoolValue());
                    break;

                default:
                    r.skipElement();
                    break;
            }
        }
    }

    /**
     * Each listEntry is appended in document order to the existing item list, with null for an
     * entry that lacks val; default and result are read as integers.
     */
    private static void readDropDown(ElementReader2 r, FormFieldProperties formFieldInfo) {
        while (r.readChildOf("ddList")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 13: // default
                    formFieldInfo.setDropDownDefault(r.getIntValue());
                    break;

                case 18: // result
                    formFieldInfo.setDropDownIndex(r.getIntValue());
                    break;

                case 19: // listEntry
                    formFieldInfo.getDropDownItems().add(r.getAttribute("val", null));
                    break;

                default:
                    r.skipElement();
                    break;
            }
        }
    }

    /**
     * Positions in this list are the case numbers used by every switch in the class, including the
     * attribute loops for helpText and statusText, where type is 10 and val is 11.
     */
    private static final KeywordTable keywords = new KeywordTable(
            "name",
            "enabled",
            "calcOnExit",
            "entryMacro",
            "exitMacro",
            "helpText",
            "statusText",
            "textInput",
            "checkBox",
            "ddList",
            "type",
            "val",
            "maxLength",
            "default",
            "format",
            "size",
            "sizeAuto",
            "checked",
            "result",
            "listEntry"
    );

    private FormFieldParser() {
    }
}
