package com.drarorel.tika.asp.words;

/**
 * A field whose code takes switches. The field code parser asks it how each switch it meets is to
 * be read.
 */
interface SwitchedField
{
    /**
     * The kind of a switch, given its name with the backslash, lower-cased ("\\h"): 0 when the
     * field does not know the switch, 1 for a flag without argument, 2 for a switch followed by an
     * argument.
     */
    int getSwitchType(String switchName);
}
