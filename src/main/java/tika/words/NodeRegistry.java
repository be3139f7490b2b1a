/*
 * A narrower registry: resolves shape and text runs or the root to NodeListHolder, sets an image,
 * and flushes.
 */
package tika.words;

interface NodeRegistry
{
	public abstract NodeListHolder resolveShape(ShapeRun g) throws Exception;
	public abstract NodeListHolder resolveText(TextRun4 data) throws Exception;
	public abstract NodeListHolder resolveRoot();
	public abstract void setImage(tika.words.internal.ImageField f);
	public abstract void flush();
}
