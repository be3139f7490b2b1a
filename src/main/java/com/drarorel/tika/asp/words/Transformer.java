/*
 * Maps one drawing canvas to another and may throw.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;

interface Transformer {

	DrawCanvas transform(DrawCanvas source) throws Exception;
}
