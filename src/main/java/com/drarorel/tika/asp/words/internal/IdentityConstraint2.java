/*
 * Builds an identity constraint from a StAX reader. It copies the id and name attributes and keeps
 * any others, then reads children in the order annotation, selector and fields, each parsed by its
 * own reader. Exceptions are logged and the partly built constraint is returned; validation is
 * left to the parent class.
 */
package com.drarorel.tika.asp.words.internal;

import javax.xml.stream.XMLStreamReader;

/**
 * Identity constraint element with a selector and fields.
 */
public final class IdentityConstraint2 extends IdentityConstraint {

	public static IdentityConstraint2 read(XMLStreamReader reader) {
		IdentityConstraint2 constraint = new IdentityConstraint2();
		try {

			for (int i = 0; i < reader.getAttributeCount(); i++) {
				String name = reader.getAttributeLocalName(i);
				String value = reader.getAttributeValue(i);
				if ("id".equals(name)) {
					constraint.setId(value);
				} else if ("name".equals(name)) {
					constraint.setName(value);
				}

				else {
					constraint.setOtherAttribute(name, value);
				}
			}

			// State is 1 at the start, 2 after an annotation and 3 after a selector. A field keeps
			// state 3, so any number of fields may follow the selector. A start element that fits
			// no branch is left unread and the loop goes on.
			int state = 1;
			while (reader.hasNext()) {
				reader.next();
				switch (reader.getEventType()) {
				case XMLStreamReader.START_ELEMENT:

					if (state <= 1 && "annotation".equals(reader.getLocalName())) {
						state = 2;
						constraint.setAnnotation(AnnotationParser.parse(reader));
					} else if (state <= 2 && "selector".equals(reader.getLocalName())) {
						state = 3;
						constraint.setSelector(XPathSelector.read(reader));
					} else if (state <= 3 && "field".equals(reader.getLocalName())) {
						state = 3;
						XPathSelector xpathSelector = XPathSelector.read(reader);
						constraint.getFields().add(xpathSelector);
					}
					break;

				case XMLStreamReader.END_ELEMENT:
					// Reading stops at the first end element the loop sees.
					return constraint;
				}
			}
		} catch (Exception e) {
			Log.error(e);
		}
		return constraint;
	}

	@Override
	public final int validate(ValidationContext r1) {
		return super.validate(r1);
	}

	@Override
	public final int validateIdentity(ValidationContext r1) throws Exception {
		return VALID;
	}

}
