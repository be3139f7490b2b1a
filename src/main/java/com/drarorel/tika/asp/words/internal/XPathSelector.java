/*
 * Holds the xpath attribute of a selector or field element and turns it into path steps. read
 * fills the raw expression and any annotation. validate runs once per context node and parses the
 * expression by recursive descent: parseExpression skips a leading ".//", and parseStep reads one
 * name test, then recurses on '/' or starts a new alternative on '|'. The shared currentStep is
 * set to null to mark a failure, and each finished alternative adds it to the list that becomes
 * steps.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * XPath Selector element
 */
public final class XPathSelector extends SchemaComponent {

	private String xPath;

	private NamespaceStack namespaceContext;

	/**
	 * When true, an '@' or attribute:: step makes parsing fail.
	 */
	private boolean attributeAxesDisallowed;

	PathStep[] steps;

	/**
	 * This is the step being built. Null means parsing failed, which callers check after a
	 * recursive parseStep returns.
	 */
	private PathStep currentStep;

	@Override
	public final int validate(ValidationContext r) {

		if (getContextNode() == r.getContextNode())
			return 0;

		if (namespaceContext == null) {
			namespaceContext = new NamespaceStack(new SetStringInterner());
		}

		// Each parse starts from a fresh step, which the parse may later set to null.
		currentStep = new PathStep();
		parseSteps(xPath, r);
		SchemaUtil.registerId(getId(), this, r.getIdMap());
		setContextNode(r.getContextNode());
		return VALID;
	}

	private void parseSteps(String xpath, ValidationContext ctx) {
		List result = new ArrayList();
		parseExpression(xpath, 0, result, ctx);
		steps = (PathStep[]) result.toArray(new PathStep[result.size()]);
	}

	private void parseExpression(String xpath, int index, List pathSteps, ValidationContext ctx) {

		index = skipWhitespace(xpath, index);

		// A leading "." followed by "//" is skipped, and whitespace may sit between them. For
		// example, ".//a" starts parsing at index 3. Otherwise the index is restored, so the "."
		// is read as a self test.
		if (xpath.length() >= index + 3) {
			if ('.' == xpath.charAt(index)) {
				int old = index;
				index++;
				index = skipWhitespace(xpath, index);
				if (xpath.length() > index + 2 && xpath.substring(index, index + 2).indexOf("//") == 0)
					index = index + 2;
				else
					index = old;
			}

		}
		parseStep(xpath, index, new ArrayList(), pathSteps, ctx);

	}

	private void parseStep(String xpath, int from, List tests, List pathSteps, ValidationContext ctx) {
		from = skipWhitespace(xpath, from);
		// An empty remainder returns without adding a step. For example, "a/" recurses to this
		// point and leaves pathSteps empty.
		if (xpath.length() == from) {
			final String[] msgArgs = new String[] { "Empty xpath expression is specified" };
			return;
		}

		PathStep.NameTest test = new PathStep.NameTest();
		// '@' is the short form of the attribute axis, and it may be followed by whitespace and a
		// '*' wildcard.
		if ('@' == xpath.charAt(from)) {
			if (attributeAxesDisallowed) {
				final String[] msgArgs = new String[] { "Selector cannot include attribute axes." };
				currentStep = null;
				return;
			}
			from += 1;
			test.attribute = true;
			from = skipWhitespace(xpath, from);
			if (xpath.length() > from && xpath.charAt(from) == '*')
				from++;
		}
		if (xpath.length() > from && '.' == xpath.charAt(from)) {
			from++;
			test.self = true;
		}
		if (xpath.length() > from && '*' == xpath.charAt(from))
			from++;
		// "child", optional whitespace and "::" form the child axis. For example, "child::a" moves
		// from 0 to 7. Without "::" the index rewinds, so "c..." is read as a name.
		if (xpath.length() > from && 'c' == xpath.charAt(from)) {// child::
			int old = from;
			if (xpath.length() > from + 5 && xpath.substring(from, from + 5).indexOf("child") == 0) {
				from += 5;
				from = skipWhitespace(xpath, from);

				if (xpath.length() > from && xpath.charAt(from) == ':' && xpath.charAt(from + 1) == ':') {
					from += 2;
					if (xpath.length() > from && xpath.charAt(from) == '*')
						from++;
					else
						from = skipWhitespace(xpath, from);
				} else
					from = old;
			}
		}
		// "attribute::" is handled the same way, but it also marks the test as an attribute and
		// fails when attribute axes are disallowed.
		if (xpath.length() > from && 'a' == xpath.charAt(from)) { // attribute::
			int old = from;
			if (xpath.length() > from + 9 && xpath.substring(from, from + 9).indexOf("attribute") == 0) {
				from += 9;
				from = skipWhitespace(xpath, from);
				if (xpath.length() > from && xpath.charAt(from) == ':' && xpath.charAt(from + 1) == ':') {
					if (attributeAxesDisallowed) {
						final String[] msgArgs = new String[] { "Selector cannot include attribute axes." };
						currentStep = null;
						return;
					}
					from += 2;
					test.attribute = true;
					if (xpath.length() > from && xpath.charAt(from) == '*')
						from++;
					else
						from = skipWhitespace(xpath, from);
				} else
					from = old;

			}
		}

		int start = from;
		while (xpath.length() > from && XmlChars2.isNameChar(xpath.charAt(from)))
			++from;

		// No name characters at this position, after neither a wildcard nor a self test, means the
		// step has no name test, which is a format error.
		if (from == start && !test.self && (start == 0 || xpath.charAt(start - 1) != '*')) {
			final String[] msgArgs = new String[] { "Invalid path format for a field." };
			currentStep = null;
			return;
		}

		// No ':' after the name means it is an unprefixed name test.
		if (xpath.length() == from || xpath.charAt(from) != ':') {
			String name = xpath.substring(start, from);
		} else {
			String prefix = xpath.substring(start, from);
			++from;
			if (xpath.length() > from && xpath.charAt(from) == '*')
				++from;

			else {
				start = from;
				while (xpath.length() > from && XmlChars2.isNameChar(xpath.charAt(from)))
					++from;

				String name = xpath.substring(start, start + (from - start));
			}

			// prefixes are never resolved, so a prefixed name test is always rejected
			String uri = null;
			if (null == uri) {
				final String[] msgArgs = new String[] { "Specified prefix '" + prefix + "' is not declared." };
				currentStep = null;
				return;
			}
		}

		// Self tests are not recorded. The tests list is shared by all '/' steps of one
		// alternative.
		if (!test.self) {
			tests.add(test);
		}

		from = skipWhitespace(xpath, from);
		// Reaching the end of the string completes the alternative, so the current step is added.
		if (xpath.length() == from) {
			tests.toArray(new PathStep.NameTest[tests.size()]);
			pathSteps.add(currentStep);
		} else if (xpath.charAt(from) == '/') {
			from++;
			if (test.attribute) {
				final String[] msgArgs = new String[] { "Unexpected xpath token after Attribute NameTest." };
				currentStep = null;
				return;
			}

			parseStep(xpath, from, tests, pathSteps, ctx);
			if (currentStep == null)
				return;

			tests.toArray(new PathStep.NameTest[tests.size()]);
		} else if (xpath.charAt(from) == '|') {
			from++;
			tests.toArray(new PathStep.NameTest[tests.size()]);
			pathSteps.add(currentStep);
			currentStep = new PathStep();
			parseExpression(xpath, from, pathSteps, ctx);
		} else {
			// Any other character fails the step. For example, in "a b" the 'b' after the space
			// fails.
			final String[] msgArgs = new String[] { "Unexpected xpath token after NameTest." };
			currentStep = null;
		}
	}

	/**
	 * Only CR, LF, space and tab are skipped, and an index at or past the end is returned
	 * unchanged.
	 */
	private static int skipWhitespace(String xpath, int from) {

		boolean skip = true;
		while (skip && xpath.length() > from) {
			switch (xpath.charAt(from)) {
			case '\r':
			case '\n':
			case ' ':
			case '\t':
				from++;
				break;
			default:
				skip = false;
				break;
			}
		}

		return from;
	}

	/**
	 * Attribute errors are logged rather than thrown, but an XMLStreamException from next()
	 * reaches the caller. Reading stops at the first end element or at any start element other
	 * than a first annotation.
	 */
	public static XPathSelector read(XMLStreamReader reader) throws XMLStreamException {
		XPathSelector xpathSelector = new XPathSelector();
		try {
			for (int i = 0; i < reader.getAttributeCount(); i++) {
				String name = reader.getAttributeLocalName(i);
				String value = reader.getAttributeValue(i);
				if ("id".equals(name)) {
					xpathSelector.setId(value);
				} else if ("xpath".equals(name)) {
					xpathSelector.xPath = value;
				} else {
					xpathSelector.setOtherAttribute(name, value);
				}
			}
		} catch (Exception e) {
			Log.error(e);
		}

		int state = 1;
		while (reader.hasNext()) {
			reader.next();
			switch (reader.getEventType()) {
			case XMLStreamReader.START_ELEMENT:
				if (state <= 1 && "annotation".equals(reader.getLocalName())) {
					state = 2;
					xpathSelector.setAnnotation(AnnotationParser.parse(reader));
				} else {
					return xpathSelector;
				}
				break;
			case XMLStreamReader.END_ELEMENT:
				return xpathSelector;
			}
		}
		return xpathSelector;
	}

	public final void disallowAttributeAxes(boolean b) {
		this.attributeAxesDisallowed = true;
	}

	public final String getXPath() {
		return xPath;
	}
}
