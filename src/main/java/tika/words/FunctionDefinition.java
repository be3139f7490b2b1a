/*
 * Holds the descriptive data of one function: its name, category, description, return type,
 * parameter and argument arrays, and three operands. Every field is filled only through its
 * setter, and each getter returns the stored reference as is, so arrays handed in or read out are
 * shared with the caller rather than copied. The constructor sets nothing, so every field is null
 * until its setter runs, and callers must check for null before use.
 */
package tika.words;

final class FunctionDefinition extends AbstractExtensible {

    private String name;
    private String category;
    private String description;
    private ElementNode3 returnType;
    /**
     * Parameters hold NamedPriority entries, while arguments and altArguments hold NameValuePair2
     * entries; no length or consistency check ties these arrays together.
     */
    private NamedPriority[] parameters;
    private NameValuePair2[] arguments;
    private NameValuePair2[] altArguments;
    /**
     * The three operand slots are independent of one another and of the argument arrays; any of
     * them may be left null.
     */
    private DiagramData firstOperand;
    private DiagramData secondOperand;
    private DiagramData thirdOperand;

    FunctionDefinition(String fileName) {
    }

    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    final String getCategory() {
        return category;
    }

    final void setCategory(String value) {
        category = value;
    }

    final String getDescription() {
        return description;
    }

    final void setDescription(String value) {
        description = value;
    }

    final ElementNode3 getReturnType() {
        return returnType;
    }

    final void setReturnType(ElementNode3 value) {
        returnType = value;
    }

    final NamedPriority[] getParameters() {
        return parameters;
    }

    final void setParameters(NamedPriority[] value) {
        parameters = value;
    }

    final NameValuePair2[] getArguments() {
        return arguments;
    }

    final void setArguments(NameValuePair2[] value) {
        arguments = value;
    }

    final NameValuePair2[] getAltArguments() {
        return altArguments;
    }

    final void setAltArguments(NameValuePair2[] value) {
        altArguments = value;
    }

    final DiagramData getFirstOperand() {
        return firstOperand;
    }

    final void setFirstOperand(DiagramData value) {
        firstOperand = value;
    }

    final DiagramData getSecondOperand() {
        return secondOperand;
    }

    final void setSecondOperand(DiagramData value) {
        secondOperand = value;
    }

    final DiagramData getThirdOperand() {
        return thirdOperand;
    }

    final void setThirdOperand(DiagramData value) {
        thirdOperand = value;
    }
}
