/*
 * Declares export of nodes and tasks, name conversion, per-shape ShapeEntry2 lookup, and access to
 * a tree builder, path prefix and HTML writer.
 */
package tika.words;

interface ExportSession
{
	public abstract String convertName(String objName);
	public abstract void exportNode(Node node) throws Exception;
	public abstract void exportTask(Task style) throws Exception;
	public abstract ShapeEntry2 entryFor(ShapeBase videoUrl);
	public abstract DomTreeBuilder getTreeBuilder();
	public abstract String getPathPrefix();
	public abstract HtmlNodeWriter getHtmlWriter();
}
