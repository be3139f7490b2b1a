/*
 * Reader whose process step does nothing with the loader or the switch level.
 */
package tika.words;

final class NoOpVisitor extends PositionedReader {
    @Override
    protected final void process(DocumentLoader loader, int switchLevel) throws Exception {
    }
}
