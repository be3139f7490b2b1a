/*
 * Provides one lazily created instance of a context handler that accepts only enabled export
 * contexts and writes alignment attributes through NodeUtils.
 */
package tika.words;

final class RunContentWriter extends ContextHandlerBase {

  private RunContentWriter() {
  }

  @Override
  protected final boolean accepts(ExportContext context) {
    return context.isEnabled();
  }

  @Override
  protected final void apply(AlignmentAttr align, OoxmlElementWriter writer) {
    NodeUtils.writeAlignment(align, writer);
  }

  static RunContentWriter getInstance() {
    if (instance == null) {
      instance = new RunContentWriter();
    }

    return instance;
  }

  private static RunContentWriter instance;
}
