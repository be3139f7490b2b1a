/*
 * Besides the document and OoxmlElementWriter, exposes a comment flag, a compliance int, a
 * namespace URI and prefix, and a next-bookmark-index call. It also offers int-keyed value
 * storage, header-footer registration, and copying of properties or of another context.
 */
package tika.words;

/**
* The context of an export: the writer and the active document.
**/
interface ExportContext
{
	public abstract DocumentBase getDocument();
	public abstract String lookupString(int orientation);
	public abstract OoxmlElementWriter getElementWriter();
	public abstract boolean isInComment();
	public abstract int getCompliance();
	public abstract void storeValue(int key, String value) throws Exception;
	public abstract int nextBookmarkIndex();
	public abstract void addHeaderFooter(HeaderFooter headerFooter) throws Exception;
	public abstract void applyProperties(PropertyCollection source, boolean checkAuto) throws Exception;
	public abstract void copyContext(ExportContext context, RunProperties2 f) throws Exception;
	public abstract String getNamespaceUri();
	public abstract String getPrefix();
}
