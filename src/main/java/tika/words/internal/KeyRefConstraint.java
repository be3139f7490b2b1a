/*
 * Parses a keyref identity constraint from a StAX reader and later checks it against the schema's
 * reference map. parse reads id, name and the refer qualified name, then walks the children in the
 * order annotation, selector, fields. validate and checkTarget both return the inherited
 * validationResult. Unlike the facet parsers, parse lets XMLStreamException propagate instead of
 * logging it.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class KeyRefConstraint extends IdentityConstraint {
	/**
	 * Starts as QName.EMPTY, so a keyref without a refer attribute still holds a non-null value
	 * for validate to test.
	 */
	private QName refer = QName.EMPTY;

	public static KeyRefConstraint parse(XMLStreamReader xmlReader) throws XMLStreamException {
		KeyRefConstraint keyRefConstraint = new KeyRefConstraint();
		for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
			String attName = xmlReader.getAttributeName(i).getLocalPart();
			String attVal = xmlReader.getAttributeValue(i);
			if ("id".equals(attName)) {
				keyRefConstraint.setId(attVal);
			} else if ("name".equals(attName)) {
				keyRefConstraint.setName(attVal);
			} else if ("refer".equals(attName)) {
				// The refer value is resolved through the reader at index i into a qualified name
				// rather than kept as a raw string.
				QName referQName = SchemaTypeUtil.readAttributeQName(xmlReader, i);
				keyRefConstraint.refer = referQName;
			} else {
				SchemaTypeUtil.addAttributes(xmlReader, keyRefConstraint);
			}
		}
		// stage enforces child order: at 1, annotation, selector or field may appear; after an
		// annotation (2), only selector or field; after a selector or field (3), only more fields.
		// Example: annotation, selector, field, field is read fully, while a second selector ends
		// parsing at that tag.
		int stage = 1;
		while (xmlReader.hasNext()) {
			xmlReader.next();
			switch (xmlReader.getEventType()) {
			case 1:
				if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
					stage = 2;
					keyRefConstraint.setAnnotation(AnnotationParser.parse(xmlReader));
				} else if ((stage <= 2) && ("selector".equals(xmlReader.getLocalName()))) {
					stage = 3;
					XPathExpression selector = XPathExpression.parse(xmlReader);
					keyRefConstraint.setSelector(selector);
				} else if ((stage <= 3) && ("field".equals(xmlReader.getLocalName()))) {
					stage = 3;
					XPathExpression field = null;
					if (keyRefConstraint.getSelector() == null) {
						// message is built but not reported
						String[] args = { "selector must be defined before field declarations", null };
					}
					field = XPathExpression.parse(xmlReader);
					keyRefConstraint.getFields().add(field);
				} else {
					return keyRefConstraint;
				}
				break;
			case 2:
				return keyRefConstraint;
			}
		}
		return keyRefConstraint;
	}

	@Override
	public final int validate(SchemaContext context) {
		super.validate(context);

		if ((this.refer == null) || (this.refer.isEmpty())) {
			String[] args = { "refer must be present" };
		}

		return validationResult;
	}

	@Override
	public final int checkTarget(SchemaContext context) throws Exception {
		ReferenceMap refmap = context.getReferences();

		IdentityConstraint constraint = null;

		// The refer name is looked up in the context's reference map. instanceof is false for
		// null, so a missing entry leaves constraint null.
		SchemaObject referObj = refmap.get(this.refer);
		if ((referObj instanceof IdentityConstraint)) {
			constraint = (IdentityConstraint) referObj;
		}

		if (constraint == null) {
			String[] args = { "Target key was not found." };
		} else {
			if ((constraint instanceof KeyRefConstraint)) {
				String[] args = { "Target identity constraint was keyref." };
			} else if (constraint.getFields().getCount() != getFields().getCount()) {
				String[] args = { "Target identity constraint has different number of fields." };
			}
		}
		return validationResult;
	}

	public final QName getRefer() {
		return this.refer;
	}
}
