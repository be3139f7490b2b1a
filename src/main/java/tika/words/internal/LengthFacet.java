/*
 * Builds a length facet from a StAX reader positioned on its start tag. The id, fixed and value
 * attributes go to setters, other attributes are stored as extras, and a single leading annotation
 * child is read. getKind reports the code 64. Exceptions are logged and the partial facet is
 * returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class LengthFacet extends FacetHolder {
	public LengthFacet() {
	}

	@Override
	public final int getKind() {
		return 64;
	}

	static LengthFacet parse(XMLStreamReader xmlReader) {
		LengthFacet lengthFacet = new LengthFacet();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					lengthFacet.setId(attVal);
				} else if ("fixed".equals(attName)) {
					boolean fixed = Boolean.parseBoolean(attVal);
					lengthFacet.setFixed(fixed);
				} else if ("value".equals(attName)) {
					lengthFacet.setValue(attVal);
				} else {
					lengthFacet.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			// Parsing returns on the first end tag, or on any start tag not allowed at the current
			// stage, leaving the reader on that event for the caller.
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						lengthFacet.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {
						return lengthFacet;
					}
					break;
				case 2:
					return lengthFacet;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return lengthFacet;
	}
}
