package tika.words;

/// <summary>
/// Вызывает flush у читателя содержимого.
/// </summary>
final class SmartTagFlushHandler extends PositionedReader {
	/**
	 * depth is ignored, so every call flushes the content reader.
	 */
	@Override
	protected final void process(DocumentLoader loader, int depth) {
		loader.getContentReader().flush();
	}
}
