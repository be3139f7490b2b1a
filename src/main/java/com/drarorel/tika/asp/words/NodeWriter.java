/*
 * Declares one method that writes an ImageNode's children with a context and EffectNode list,
 * possibly throwing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageNode;

import java.util.ArrayList;

interface NodeWriter {
	void writeChildren(ImageNode node, RenderContext2 context, ArrayList<EffectNode> effects) throws Exception;
}
