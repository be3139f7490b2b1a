/*
 * Declares an XmlNode subtype that adds no members.
 */
package tika.words.internal;

interface Marker extends XmlNode {}
