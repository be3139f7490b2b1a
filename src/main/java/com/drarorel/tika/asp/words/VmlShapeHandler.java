/*
 * Turns each VML element met during HTML import into a document shape. collectNamespaces fills the
 * prefix map, and handleShape passes that map to every fragment's XmlReader, so prefixes must be
 * collected from declaring elements before the shapes that use them are handled. handleShape
 * builds a fresh HtmlVmlContext over the element's outer XML, hands it to ShapeReader, and inserts
 * the result at the builder's position. The shapetype map is shared by every context, so a
 * shapetype registered while reading one shape is found by later ones. Context methods with no use
 * on the HTML path return null or do nothing, while images and targets go through the resource
 * loader.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the VML shapes met in HTML (Office's "save as web page" output) into document shapes. The
 * namespace prefixes and the shapetypes seen in one import are kept for the later shapes.
 */
final class VmlShapeHandler
{
    VmlShapeHandler(DocumentBuilder builder, ResourceLoader resourceLoader)
    {
        this.builder = builder;
        this.resourceLoader = resourceLoader;

        namespaces = new HashMap<String, String>();
        shapeTypes = new HashMap<String, PropertySource>();
    }

    private DocumentBuilder builder;
    private ResourceLoader resourceLoader;

    private HashMap<String, String> namespaces;
    private HashMap<String, PropertySource> shapeTypes;

    /**
     * Records the prefixes the element declares for the Office VML namespace URIs so that later
     * fragments can resolve them.
     */
    final void collectNamespaces(HtmlDomElement element)
    {
        final String NsPrefix = "xmlns:";

        for (DomAttribute attribute : element.getAttributeMap())
        {
            // Only attributes whose value is one of these three URIs are considered; the attribute
            // name is checked afterwards.
            if ("urn:schemas-microsoft-com:office:office".equals(attribute.getValue()) ||
                    "urn:schemas-microsoft-com:vml".equals(attribute.getValue()) ||
                    "urn:schemas-microsoft-com:office:word".equals(attribute.getValue()))
            {
                if (attribute.getName().startsWith(NsPrefix))
                {
                    // E.g. xmlns:v gives prefix v; an empty prefix or one holding a colon is skipped.
                    String prefix = attribute.getName().substring(NsPrefix.length());
                    if (StringUtil2.isNotEmpty(prefix) && prefix.indexOf(':') < 0)
                    {
                        // A later declaration of the same prefix replaces the URI stored earlier.
                        namespaces.put(prefix, attribute.getValue());
                    }
                }
            }
        }
    }

    /**
     * Reads the VML element into a shape and inserts it at the builder's position. Always returns
     * 2 (the element's children are handled); a malformed shape is reported to the warning
     * callback, if set, and skipped instead of failing the import.
     */
    final int handleShape(HtmlDomElement element) throws Exception
    {
        ShapeBase shape;
        try
        {
            // A new context is made per element, but it holds the handler's own shapeTypes map,
            // not a copy.
            HtmlVmlContext context = new HtmlVmlContext(builder, namespaces, shapeTypes, resourceLoader,
                    element.getOuterXml());
            // readShapeElement may return null; that case is handled below without a warning.
            shape = ShapeReader.readShapeElement(context);
        }
        catch (Exception ignored)
        {
            // Any exception in VML processing is suppressed.
            if (builder.getDocument().getWarningCallback() != null)
            {
                builder.getDocument().getWarningCallback().warning(new WarningInfo(WarningType.DATA_LOSS, WarningSource.HTML, "Malformed VML shape is ignored"));
            }
            return 2;
        }

        // Only a shape without a parent is inserted, so a shape that is already attached to a node
        // is left where it is.
        if (shape != null && shape.getParentNode() == null)
        {
            builder.insertNode(shape);
        }

        return 2;
    }

    /**
     * The reading context of one VML fragment. The shapetype map is shared with the handler, so
     * registrations outlive the context.
     */
    private static final class HtmlVmlContext implements VmlReaderContext
    {
        HtmlVmlContext(DocumentBuilder builder, Map<String, String> namespaces,
                       Map<String, PropertySource> shapeTypes, ResourceLoader resourceLoader, String markup)
        {
            this.builder = builder;
            this.shapeTypes = shapeTypes;
            this.resourceLoader = resourceLoader;
            // The reader is built over this element's markup with the collected prefixes, and
            // getNodeBuilder returns this one instance for the whole read.
            reader = new XmlReader(markup, namespaces);
        }

        private final DocumentBuilder builder;
        private final Map<String, PropertySource> shapeTypes;
        private final ResourceLoader resourceLoader;
        private final XmlReader reader;
        /**
         * Read and written only through isFlagSet and setFlagSet; it starts false for each new
         * context.
         */
        private boolean flag;

        @Override
        public DocumentBase getDocument()
        {
            return builder.getDocument();
        }

        @Override
        public XmlReader getNodeBuilder()
        {
            return reader;
        }

        @Override
        public boolean isFlagSet()
        {
            return flag;
        }

        @Override
        public void setFlagSet(boolean value)
        {
            flag = value;
        }

        @Override
        public BookmarkRef getResourceStream(String bookmarkName)
        {
            // Bookmark lookups always return null in this context.
            return null;
        }

        /**
         * Ids are image addresses: they are loaded through the resource loader relative to the
         * document's base URI.
         */
        @Override
        public byte[] getImageBytes(String relationId) throws Exception
        {
            return resourceLoader.loadResource(builder.getDocument().getBaseUri(), relationId);
        }

        @Override
        public String resolveName(String name)
        {
            // Names pass through unchanged.
            return name;
        }

        /**
         * A target that cannot be loaded is external.
         */
        @Override
        public boolean isExternalTarget(String relationId) throws Exception
        {
            // Loads the resource and treats a null result as external; the loaded bytes are
            // discarded.
            return resourceLoader.loadResource(builder.getDocument().getBaseUri(), relationId) == null;
        }

        /**
         * Registration, lookup by name and finishDocument do nothing here, because handleShape
         * inserts the read shape itself.
         */
        @Override
        public void addShape(ShapeBase shape)
        {
        }

        @Override
        public void registerShape(String zIndex, ShapeBase shape)
        {
        }

        @Override
        public ShapeBase getShapeByName(String name)
        {
            return null;
        }

        @Override
        public void finishDocument()
        {
        }

        /**
         * Inserts the textbox content as HTML into a new paragraph inside the shape, then returns
         * the builder to its earlier paragraph; always returns false.
         */
        @Override
        public boolean readTextbox(ShapeBase shape) throws Exception
        {
            Paragraph paragraph = new Paragraph(builder.getDocument());
            shape.appendChild(paragraph);

            // The current paragraph is saved before moving, so the finally block can return the
            // builder to it even if reading or inserting the HTML throws.
            Paragraph currentParagraph = builder.getCurrentParagraph();
            builder.moveTo(paragraph);

            try
            {
                StringBuilder html = new StringBuilder();
                html.append("<html>");
                // Every node up to the textbox end (elements, text, comments) is copied as markup,
                // wrapped in html tags so insertHtml gets one document.
                while (reader.moveToNext("textbox", 31))
                {
                    html.append(reader.readRawXml());
                }
                html.append("</html>");

                // insertHtml writes at the builder's position, which moveTo has just placed inside
                // the new paragraph in the shape.
                builder.insertHtml(html.toString());
            }
            finally
            {
                builder.moveTo(currentParagraph);
            }

            return false;
        }

        @Override
        public void registerStyleRef(String name, PropertySource styleRef)
        {
            // Shapetypes without an id are not registered; a repeated id replaces the earlier one.
            if (StringUtil2.isNotEmpty(name))
            {
                shapeTypes.put(name, styleRef);
            }
        }

        @Override
        public PropertySource getStyleRef(String name)
        {
            // A leading # is stripped, so "#t75" and "t75" find the same shapetype.
            if (name.startsWith("#"))
            {
                name = name.substring(1);
            }
            // A name that is only "#" becomes empty and returns null instead of querying the map.
            return StringUtil2.isNotEmpty(name) ? shapeTypes.get(name) : null;
        }
    }
}
