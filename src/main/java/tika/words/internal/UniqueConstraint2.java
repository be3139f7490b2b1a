/*
 * Parses a unique identity constraint from a StAX reader and takes part in schema checks. parse
 * reads id and name, keeps other attributes as extras, and then reads the children in the order
 * annotation, selector, fields. Exceptions during parsing are logged and the partial constraint is
 * returned. validate defers entirely to the parent class, and checkTarget returns 0 without
 * looking at the context.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class UniqueConstraint2 extends IdentityConstraint {
	@Override
	public final int validate(SchemaContext context) {
		return super.validate(context);
	}

	public static UniqueConstraint2 parse(XMLStreamReader xmlReader) {
		UniqueConstraint2 uniqueConstraint = new UniqueConstraint2();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					uniqueConstraint.setId(attVal);
				} else if ("name".equals(attName)) {
					uniqueConstraint.setName(attVal);
				} else {
					uniqueConstraint.addOtherAttribute(attName, attVal);
				}
			}
			// stage is set to 3 again for each field, so any number of fields may follow the
			// selector, but an annotation or selector after that point ends parsing. Example:
			// selector, field, annotation returns at the annotation tag with one field recorded.
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						uniqueConstraint.setAnnotation(AnnotationParser.parse(xmlReader));
					} else if ((stage <= 2) && ("selector".equals(xmlReader.getLocalName()))) {
						stage = 3;
						XPathExpression selector = XPathExpression.parse(xmlReader);
						uniqueConstraint.setSelector(selector);
					} else if ((stage <= 3) && ("field".equals(xmlReader.getLocalName()))) {
						stage = 3;
						XPathExpression field = null;
						if (uniqueConstraint.getSelector() == null) {
							// message is built but not reported
							String[] args = { "selector must be defined before field declarations", null };
						}
						field = XPathExpression.parse(xmlReader);
						uniqueConstraint.getFields().add(field);
					} else {
						return uniqueConstraint;
					}
					break;
				case 2:
					return uniqueConstraint;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return uniqueConstraint;
	}

	@Override
	public final int checkTarget(SchemaContext context) throws Exception {
		return 0;
	}
}
