/*
 * Builds a max-length facet from a StAX reader positioned on its start tag. The id, fixed and
 * value attributes go to setters, other attributes are kept as extras, and one leading annotation
 * child is read. getKind reports the code 256. Exceptions are logged and the partial facet is
 * returned.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamReader;

public final class MaxLengthFacet extends FacetHolder {
	public MaxLengthFacet() {
	}

	@Override
	public final int getKind() {
		return 256;
	}

	static MaxLengthFacet parse(XMLStreamReader xmlReader) {
		MaxLengthFacet maxLengthFacet = new MaxLengthFacet();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					maxLengthFacet.setId(attVal);
				} else if ("fixed".equals(attName)) {
					boolean fixed = Boolean.parseBoolean(attVal);
					maxLengthFacet.setFixed(fixed);
				} else if ("value".equals(attName)) {
					maxLengthFacet.setValue(attVal);
				} else {
					maxLengthFacet.addOtherAttribute(attName, attVal);
				}
			}
			int stage = 1;
			while (xmlReader.hasNext()) {
				xmlReader.next();
				switch (xmlReader.getEventType()) {
				case 1:
					// An annotation is accepted only before any other child. stage then moves to
					// 2, so a second annotation ends parsing at that tag.
					if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
						stage = 2;
						maxLengthFacet.setAnnotation(AnnotationParser.parse(xmlReader));
					} else {						
						return maxLengthFacet;
					}
					break;
				case 2:
					return maxLengthFacet;
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		return maxLengthFacet;
	}
}
