/*
 * Builds a pattern facet from a StAX reader positioned on its start tag. The id, fixed and value
 * attributes go to setters, other attributes are kept as extras, and one leading annotation child
 * is read. getKind reports the code 128. Exceptions are logged and the partial facet is returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class PatternFacet extends FacetHolder {
	public PatternFacet() {
	}

	@Override
	public final int getKind() {
		return 128;
	}

	static PatternFacet parse(XMLStreamReader xmlReader) {
		PatternFacet patternFacet = new PatternFacet();
		try {
			// Attribute names are compared by local name, so a prefixed attribute such as x:value
			// still matches value.
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					patternFacet.setId(attVal);
				} else if ("fixed".equals(attName)) {
					boolean fixed = Boolean.parseBoolean(attVal);
					patternFacet.setFixed(fixed);
				} else if ("value".equals(attName)) {
					patternFacet.setValue(attVal);
				} else {
					patternFacet.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						patternFacet.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {
						return patternFacet;
					}
					break;
				case 2:
					return patternFacet;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return patternFacet;
	}
}
