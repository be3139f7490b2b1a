/*
 * Turns a form control kind code into an upper-case name; codes other than 0, 1 and 2 map to
 * "OTHER" instead of failing.
 */
package com.drarorel.tika.asp.words;

/**
 * The names of the kinds of form controls in the layout entity kinds (FORMFIELDCHECKBOX,
 * SDTDROPDOWN, ...): the kind codes of FormFieldSpan and FormFieldValueEntity, 0 a text field,
 * 1 a check box and 2 a drop-down list.
 */
final class ControlTypeNames
{
    /**
     * Static use only; no instances.
     */
    private ControlTypeNames()
    {
    }

    static String nameOf(int kind)
    {
        switch (kind)
        {
            case 0:
                return "TEXT";
            case 1:
                return "CHECKBOX";
            case 2:
                return "DROPDOWN";
            default:
                return "OTHER";
        }
    }
}
