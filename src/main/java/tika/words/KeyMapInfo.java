/*
 * Holds one key mapping in the form KeyMapRecord converts to and from.
 */
package tika.words;

final class KeyMapInfo {
	int auxFlags;
	int auxCount;
	int keyCode;
	int modifier;
	int keyType;
	int sourceIndex;
	int index;
	int parameter;
	String text;
	int value;
}
