/*
 * Builds a min-length facet from a StAX reader positioned on its start tag, with getKind reporting
 * the code 2. Both the fixed and value attributes pass through Boolean.parseBoolean into the fixed
 * flag, so this parser never sets the facet's value. Child events are scanned for one leading
 * annotation.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class MinLengthFacet extends FacetHolder {
	public MinLengthFacet() {
	}

	@Override
	public final int getKind() {
		return 2;
	}

	static MinLengthFacet parse(XMLStreamReader xmlReader) {
		MinLengthFacet minLengthFacet = new MinLengthFacet();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					minLengthFacet.setId(attVal);
				} else if ("fixed".equals(attName)) {
					boolean fixed = Boolean.parseBoolean(attVal);
					minLengthFacet.setFixed(fixed);
				} else if ("value".equals(attName)) {
					// the value attribute is read as the fixed flag here
					boolean fixed = Boolean.parseBoolean(attVal);
					minLengthFacet.setFixed(fixed);
				} else {
					minLengthFacet.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						minLengthFacet.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {						
						return minLengthFacet;
					}
					break;
				case 2:
					return minLengthFacet;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		// On an exception the error is logged and null is returned instead of the partly built
		// facet, so callers must handle a null result.
		return null;
	}
}
