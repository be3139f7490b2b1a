/*
 * Supplies the page builder with a fresh ByteValueListFactory per page.
 */
package tika.words;

final class ListWriterFactory extends FormattedPageBuilder
{
  @Override
  protected final CompressionCache createPage()
  {
    return new ByteValueListFactory();
  }
}
