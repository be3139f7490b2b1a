/*
 * Builds a white-space facet from a StAX reader positioned on its start tag. The id, fixed and
 * value attributes go to setters, other attributes are kept as extras, and one leading annotation
 * child is read. getKind reports the code 1. Exceptions are logged and the partial facet is
 * returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class WhiteSpaceFacet extends FacetHolder {
	public WhiteSpaceFacet() {
	}

	@Override
	public final int getKind() {
		return 1;
	}

	public static WhiteSpaceFacet parse(XMLStreamReader xmlReader) {
		WhiteSpaceFacet whiteSpacefacet = new WhiteSpaceFacet();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					whiteSpacefacet.setId(attVal);
				} else if ("fixed".equals(attName)) {
					// A missing fixed attribute leaves the flag untouched, "TRUE" sets it, and any
					// other text such as "yes" sets it to false.
					boolean fixed = Boolean.parseBoolean(attVal);
					whiteSpacefacet.setFixed(fixed);
				} else if ("value".equals(attName)) {
					whiteSpacefacet.setValue(attVal);
				} else {
					whiteSpacefacet.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						whiteSpacefacet.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {
						return whiteSpacefacet;
					}
					break;
				case 2:
					return whiteSpacefacet;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return whiteSpacefacet;
	}
}
