/*
 * Builds an import declaration from a StAX reader positioned on its start tag. The id and
 * schemaLocation attributes go to setters, and other attributes are kept as extras. The child
 * events are then scanned for a leading annotation. Exceptions are logged and the partial
 * declaration is returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class ImportDeclaration extends SchemaComponent {
	static ImportDeclaration parse(XMLStreamReader xmlReader) {
		ImportDeclaration importDeclaration = new ImportDeclaration();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					importDeclaration.setId(attVal);
				} else if ("schemaLocation".equals(attName)) {
					importDeclaration.setSchemaLocation(attVal);
				} else {
					importDeclaration.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				// Event 1 is START_ELEMENT and event 2 is END_ELEMENT. The scan ends at the first
				// end tag or at any start tag other than a first annotation.
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						importDeclaration.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {
						return importDeclaration;
					}
					break;
				case 2:
					return importDeclaration;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return importDeclaration;
	}
}
