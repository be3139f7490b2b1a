package tika.words;

/// <summary>
/// Создаёт контрол <see cref="SmartTag" /> и заполняет его свойства.
/// </summary>
final class SmartTagPropertyHandler extends PositionedReader {
	/// <summary>
	/// Создаёт тег по записи для заданной глубины, если такая запись есть.
	/// </summary>
	@Override
	protected final void process(DocumentLoader loader, int depth) {
        SmartTagPart tagPart;
        SmartTagEntry smartTagEntry;

		// If there is no entry for this depth, no tag is created at all.
		if ((smartTagEntry = (tagPart = loader.getSmartTagPart()).getSmartTag(depth)) != null) {
			SmartTag controlNode = (loader.getContentReader()).createSmartTag();
            UriEntry uriEntry = tagPart.getUri(smartTagEntry.id);

			controlNode.setElement(uriEntry.tag);
			controlNode.setUri(uriEntry.uri);
			// keys and values are parallel arrays, and index i of each forms one property. values
			// must be at least as long as keys. Each property gets an empty URI.
			for (int i = 0; i < smartTagEntry.keys.length; i++) {
				String propertyName = tagPart.getString(smartTagEntry.keys[i]);
				String propertyValue = tagPart.getString(smartTagEntry.values[i]);
				(controlNode.getProperties()).add(new CustomXmlProperty(propertyName, "", propertyValue));
			}
		}
	}
}
