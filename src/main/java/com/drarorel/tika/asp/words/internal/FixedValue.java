/*
 * Builds a fixed-value facet from a StAX reader positioned on its start element. It copies the id,
 * fixed and value attributes and keeps any others, then reads an optional leading annotation
 * child. Any exception is logged, and whatever was filled so far is returned.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;

/**
 * Fixed Value facet.
 */
public final class FixedValue extends AbstractFacet {
	public static FixedValue read(XMLStreamReader reader) {
		FixedValue fixedValue = new FixedValue();
		try {
			for (int i = 0; i < reader.getAttributeCount(); i++) {
				String name = reader.getAttributeLocalName(i);
				String value = reader.getAttributeValue(i);
				if ("id".equals(name)) {
					fixedValue.setId(value);
				} else if ("fixed".equals(name)) {
					// Boolean.parseBoolean gives true only for "true" in any case, so "1" or a
					// missing value gives false.
					fixedValue.setFixed(Boolean.parseBoolean(value));
				} else if ("value".equals(name)) {
					fixedValue.setValue(value);
				} else {
					fixedValue.setOtherAttribute(name, value);
				}
			}

			// State 1 means no child has been seen and 2 means an annotation was read, so a second
			// annotation or any other start element ends reading.
			int state = 1;
			while (reader.hasNext()) {
				reader.next();
				switch (reader.getEventType()) {
				case XMLStreamReader.START_ELEMENT:
					if (state <= 1 && "annotation".equals(reader.getLocalName())) {
						state = 2;
						fixedValue.setAnnotation(AnnotationParser.parse(reader));
					} else {
						return fixedValue;
					}
					break;
				case XMLStreamReader.END_ELEMENT:
					return fixedValue;
				}
			}
		} catch (Exception e) {
			Log.error(e);
		}
		return fixedValue;
	}

	@Override
	public final int getKind() {
		return 32;
	}
}
