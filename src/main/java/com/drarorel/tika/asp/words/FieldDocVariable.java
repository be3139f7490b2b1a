/*
 * Turns a DOCVARIABLE-style field into its result text by reading the variable named in the
 * field's first argument from the main document's variables. A missing or empty value yields empty
 * text only when no variable in the collection holds a non-empty value; otherwise the field shows
 * an error message.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Map;

public class FieldDocVariable extends Field {
    public String getVariableName() throws Exception {
        return this.getFieldCodeInfo().resolveName(0);
    }
    /**
     * Writes the name into argument 0, the same slot getVariableName resolves.
     */
    public void setVariableName(String variableName) throws Exception
    {
        this.getFieldCodeInfo().setArgumentAt(0, variableName);
    }

    @Override
    final FieldCommand createResult() throws Exception {
        if (!StringUtil2.isNotEmpty(this.getVariableName()))
            return new TextWriteCommand(this, "Error! Document Variable not defined.");
        Document doc = this.getStart().getMainDocument();
        String varValue = doc.getVariables().get(this.getVariableName());
        // Reached when the variable is absent or its value is empty.
        if (MessageFormatter.isNullOrEmpty(varValue)) {
            if (FieldDocVariable.hasNonEmptyValue(doc.getVariables()))
                return new TextWriteCommand(this, "Error! No document variable supplied.");

            varValue = "";
        }
        return new TextFieldCommand(this, varValue);
    }


    /**
     * Scans every entry and returns true at the first non-null, non-empty value; an empty
     * collection returns false.
     */
    private static boolean hasNonEmptyValue(VariableCollection variables) {
        if (variables.getCount() == 0) return false;

        for (Map.Entry item : variables)
            if (!MessageFormatter.isNullOrEmpty((String) item.getValue())) return true;

        return false;
    }
}
