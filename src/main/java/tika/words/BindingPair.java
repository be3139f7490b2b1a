/*
 * Mutable pair of a ColorValue and an int index.
 */
package tika.words;

import tika.words.internal.ColorValue;

final class BindingPair
{
	ColorValue binding;
	int index;
}
