/*
 * Declares XML writing: root start, element start and end (plain or named), empty elements, text,
 * raw markup, attributes, a CSS style and document end. hasContent gives a boolean.
 */
package tika.words;

interface XmlWriter
{
	public abstract void startRootElement(String objName);
	public abstract void endDocument();
	public abstract void startElement(String name);
	public abstract void endElement();
	public abstract void endElementNamed(String tag);
	public abstract void writeEmptyElement(String elementName);
	public abstract void writeText(String text);
	public abstract void writeRaw(String xml);
	public abstract void writeAttribute3(String position, String elementName);
	public abstract void writeStyle(CssDeclarations style);
	public abstract boolean hasContent();
}
