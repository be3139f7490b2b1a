/*
 * Execution step that evaluates a URI expression and an optional tooltip expression, then emits a
 * link for the context's first object.
 */
package tika.words.internal;

import java.util.Map;

final class HyperlinkHandler extends ExecutionBase {
  private Variable uriExpression;

  private Variable tooltipExpression;

  HyperlinkHandler(ObjectPair context, Variable uri, Variable tooltip) {
    super(context);

    this.uriExpression = uri;
    this.tooltipExpression = tooltip;
  }

  /**
   * Throws IllegalStateException when the URI evaluates to null or empty; a null tooltip
   * expression or a null tooltip result is allowed. The only return value is 3, and the stack and
   * properties are never touched.
   */
  @Override
  protected final int process(Emitter output, ObjectPair context,
      Map properties, Stack stack) throws Exception {
    Object result = uriExpression.evaluate();
    String uri = result != null ? result.toString() : null;

    if (MessageFormatter.isEmpty(uri)) {
      throw new IllegalStateException(
          "An expression providing link's URI should return a non-empty value.");
    }

    Object tooltipResult = tooltipExpression != null ? tooltipExpression.evaluate() : null;
    String tooltip = tooltipResult != null ? tooltipResult.toString() : null;

    // Fall back to the URI when no tooltip text is available.
    if (MessageFormatter.isEmpty(tooltip))
      tooltip = uri;

    output.emitLink(context.getFirst(), uri, tooltip);

    return 3;
  }
}
