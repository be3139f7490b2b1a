/*
 * Builds an include declaration from a StAX reader positioned on its start tag. The namespace
 * attribute is stored in this class's own field, while id and schemaLocation go to inherited
 * setters. After the attributes, child events are scanned for one leading annotation, and parsing
 * stops at the first end tag. Exceptions are logged and the partly built object is returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class IncludeDeclaration extends SchemaComponent {
	/**
	 * Holds the raw namespace attribute and stays null when the attribute is absent.
	 */
	private String namespace;

	static IncludeDeclaration parse(XMLStreamReader xmlReader) {
		IncludeDeclaration includeDeclaration = new IncludeDeclaration();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					includeDeclaration.setId(attVal);
				} else if ("namespace".equals(attName)) {
					includeDeclaration.namespace = attVal;
				} else if ("schemaLocation".equals(attName)) {
					includeDeclaration.setSchemaLocation(attVal);
				} else {
					includeDeclaration.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						includeDeclaration.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {
						return includeDeclaration;
					}
					break;
				case 2:
					return includeDeclaration;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return includeDeclaration;
	}

	public final String getNamespace() {
		return this.namespace;
	}
}
