/*
 * Builds a smart tag from the picture-table entry at the given index. The entry type picks the
 * element and URI, and each key and value index is resolved to a string and added as a property
 * with an empty URI. A missing entry adds nothing.
 */
package com.drarorel.tika.asp.words;

final class SmartTagPropertyFiller extends PositionalDispatcher
{
	@Override
	protected final void processEntry(RecordTarget t, int index)
	{
		SmartTagWriter emitter = t.getPictureTable();
		SmartTagEntry dataEntry;

		if ((dataEntry = emitter.getTagValue(index)) == null)
			return;

		SmartTag tag = t.getWriter().createSmartTag();
		UriEntry element = emitter.getElement(dataEntry.type);
		tag.setElement(element.tag);
		tag.setUri(element.uri);

		// keys and values are read as parallel arrays, so values needs at least as many entries as
		// keys.
		for (int i = 0; i < dataEntry.keys.length; i++)
		{
			String key = emitter.getString(dataEntry.keys[i]);
			String value = emitter.getString(dataEntry.values[i]);
			tag.getProperties().add(new CustomXmlProperty(key, "", value));
		}
	}
}
