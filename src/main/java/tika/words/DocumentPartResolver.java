/*
 * Declares access to a DocumentBase and its ElementReader2, byte loading by URI, path resolution,
 * and entry lookup. It also holds shape and named-style registries and a readable, settable
 * tracking flag.
 */
package tika.words;

interface DocumentPartResolver {

    public abstract boolean getTrackingEnabled();
    public abstract void setTrackingEnabled(boolean value);

    public abstract DocumentBase getDocument();
    public abstract ElementReader2 getNodeWriter();
    public abstract NumberedEntry findNumberedEntry(String filterCommand) throws Exception;
    public abstract byte[] loadBytes(String uri) throws Exception;
    public abstract String resolvePath(String path);
    public abstract boolean containsEntry(String filterUri) throws Exception;
    public abstract void addLayoutShape(ShapeBase shape);
    /**
     * Shapes are registered under a URI string, but getShapeByName looks them up by name.
     */
    public abstract void registerShape(String uri, ShapeBase shape);
    public abstract ShapeBase getShapeByName(String name);
    public abstract void buildDocument() throws Exception;
    public abstract boolean containsShape(ShapeBase shape) throws Exception;
    public abstract void registerNamedStyle(String uri, ShapeLayout3 layout);
    public abstract ShapeLayout3 getNamedStyle(String filterUri);
}
