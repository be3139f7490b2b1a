/*
 * Declares paired add and remove calls for fields, paragraph layouts, groups and table cells, and
 * resolves text and shape runs to NodeListHolder results. It also has an image setter, flush, and
 * two clears, only one of which can throw.
 */
package tika.words;

interface EventRegistry
{
	public abstract void clear() throws Exception;
	public abstract void clearAll();
	public abstract void add(FieldRun f) throws Exception;
	public abstract void remove(FieldRun f);
	public abstract void add(ParagraphLayout3 p);
	public abstract void remove(ParagraphLayout3 p);
	public abstract void add(GroupWrapper g);
	public abstract void remove(GroupWrapper g);
	public abstract void add(TableCell3 t);
	public abstract void remove(TableCell3 t);
	public abstract void setImage(tika.words.internal.ImageField f);
	public abstract void flush();
	public abstract NodeListHolder resolveText(TextRun4 data) throws Exception;
	public abstract NodeListHolder resolveShape(ShapeRun g) throws Exception;
	public abstract NodeListHolder resolveRoot();
}
