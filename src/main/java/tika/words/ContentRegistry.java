/*
 * Declares a registry that takes paired add and remove calls for frames, fields, paragraph
 * layouts, groups and table cells. It also resolves shape and text runs to NodeListHolder results
 * and exposes a root holder, a Sink and an emptiness test.
 */
package tika.words;

import tika.words.internal.Sink;

interface ContentRegistry
{
	public abstract void register(long field, RenderStateStack stateStack);
	public abstract void add(FrameNode provider) throws Exception;
	public abstract void remove(FrameNode provider);
	public abstract void add(FieldRun f) throws Exception;
	public abstract void remove(FieldRun f);
	public abstract NodeListHolder resolveShape(ShapeRun g) throws Exception;
	public abstract NodeListHolder resolveText(TextRun4 event) throws Exception;
	public abstract void add(ParagraphLayout3 p);
	public abstract void remove(ParagraphLayout3 p);
	public abstract void add(GroupWrapper g);
	public abstract void remove(GroupWrapper g);
	public abstract void add(TableCell3 t);
	public abstract void remove(TableCell3 t);
	/**
	 * Unlike the other kinds, ShapeLayout5 has an add here but no matching remove.
	 */
	public abstract void add(ShapeLayout5 cape) throws Exception;
	public abstract void reset();
	public abstract void setImage(tika.words.internal.ImageField f);
	public abstract void flush();
	public abstract NodeListHolder getRoot();
	public abstract Sink getSink();
	public abstract boolean isEmpty();
}
