/*
 * Parses a facet that carries no value: setValue is overridden to do nothing, and parsing skips
 * the value attribute. Errors while reading attributes are logged, but an XMLStreamException from
 * the child scan propagates to the caller. Unlike the other facets, a start tag other than the
 * first annotation does not end the scan, which continues until the next end tag.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class NoValueFacet extends FacetHolder {
	public NoValueFacet() {
	}

	@Override
	public final void setValue(String val) {
	}

	public static NoValueFacet parse(XMLStreamReader xmlReader) throws XMLStreamException {
		NoValueFacet noValueFacet = new NoValueFacet();
		try {
			for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
				String attName = xmlReader.getAttributeLocalName(i);
				String attVal = xmlReader.getAttributeValue(i);
				if ("id".equals(attName)) {
					noValueFacet.setId(attVal);
				} else if ("fixed".equals(attName)) {
					boolean fixed = Boolean.parseBoolean(attVal);
				} else if ("value".equals(attName)) {
					// this facet ignores its value
				} else {
					noValueFacet.addOtherAttribute(attName, attVal);
				}
			}
		} catch (Exception ex) {
			LogHelper.logSevereThrowable(ex);
		}
		int stage = 1;
		while (xmlReader.hasNext()) {
			xmlReader.next();
			switch (xmlReader.getEventType()) {
			case 1:
				if ((stage <= 1) && ("annotation".equals(xmlReader.getLocalName()))) {
					stage = '\002';
					noValueFacet.setAnnotation(AnnotationParser.parse(xmlReader));
				}
				break;
			case 2:
				return noValueFacet;
			}
		}
		return noValueFacet;
	}
}
