/*
 * Builds an enumeration facet from a StAX reader positioned on the facet's start tag. It copies
 * the tag's attributes onto the facet and then reads at most one leading annotation child. getKind
 * reports the fixed code 512 for this facet kind. Any exception during parsing is logged, and the
 * facet built so far is returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class EnumerationFacet extends FacetHolder {
	public EnumerationFacet() {
	}

	@Override
	public final int getKind() {
		return 512;
	}

	static EnumerationFacet parse(XMLStreamReader xmlReader) {
		EnumerationFacet enumFacet = new EnumerationFacet();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {					
					enumFacet.setId(attVal);				
				} else if ("fixed".equals(attName)) {
					// Boolean.parseBoolean is true only for "true" in any letter case, so
					// fixed="1" leaves the flag false.
					boolean fixed = Boolean.parseBoolean(attVal);
					enumFacet.setFixed(fixed);
				} else if ("value".equals(attName)) {
					enumFacet.setValue(attVal);
				} else {
					enumFacet.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						enumFacet.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {						
						return enumFacet;
					}
					break;
				case 2:
					return enumFacet;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return enumFacet;
	}
}
