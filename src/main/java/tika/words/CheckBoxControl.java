/*
 * Holds a checkbox form control's label and current state as plain strings on top of FormControl;
 * ContentImporter fills both straight from checkbox attributes.
 */
package tika.words;

class CheckBoxControl extends FormControl
{

    private String label;

    final String getLabel()
    {
        return this.label;
    }

    final void setLabel(String value)
    {
        this.label = value;
    }

    private String currentState;

    final String getCurrentState()
    {
        return this.currentState;
    }

    final void setCurrentState(String value)
    {
        this.currentState = value;
    }

}
