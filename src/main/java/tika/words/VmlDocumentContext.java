package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;

    /**
     * Minimal resolver for parsing standalone VML. It holds only the namespace reader and the
     * hidden flag. Every lookup returns null or false, and every registration is discarded.
     */
    final class VmlDocumentContext implements DocumentPartResolver
    {
        /// <summary>
        ///   Gets or sets a value indicating whether this <see cref="VmlDocumentContext"/> is hidden.
        /// </summary>
        /// <value><c>true</c> if hidden; otherwise, <c>false</c>.</value>
        @Override
        public final boolean isFlag()
        {
            return hidden;
        }

        @Override
        public final void setHidden(boolean value)
        {            this.hidden = value;
        }
        /// <summary>
        /// Initializes a new instance of the <see cref="VmlDocumentContext"/> class.
        /// </summary>
        /// <param name="prefix">The prefix.</param>
        VmlDocumentContext(String prefix)
        {
            // The reader gets the caller's prefix and the shared v and o namespace map.
            this.context = new ElementReader2(prefix, namespaceMap);
        }

        @Override
        public final DocumentBase getDocument()
        {
            // No owning document exists here, so callers receive null.
            return null;
        }

        /// <summary>
        /// Gets the namespaces.
        /// </summary>
        /// <value>
        /// The namespaces.
        /// </value>
        @Override
        public final ElementReader2 getNamespaces()
        {
            return context;
        }

        @Override
        public final NumberedEntry getStyleByName(String name)
        {
            return null;
        }

        @Override
        public final byte[] getBinaryData(String value)
        {
            return null;
        }

        @Override
        public final String getRelationship(String prefix)
        {
            return null;
        }

        @Override
        public final boolean hasPart(String prefix)
        {
            return false;
        }

        @Override
        public final void removeShape(ShapeBase shape)
        {}

        @Override
        public final void registerShape(String name, ShapeBase shape)
        {}

        @Override
        public final ShapeBase findShape(String id)
        {
            return null;
        }

        @Override
        public final void clearShapes()
        {}

        @Override
        public final boolean isShapeRegistered(ShapeBase shapeRef)
        {
            return false;
        }

        @Override
        public final void registerElement(String name, ShapeLayout3 shapeAttrs)
        {}

        @Override
        public final ShapeLayout3 findElement(String id)
        {
            return null;
        }

        private boolean hidden;

        private ElementReader2 context;

        /**
         * Shared by all instances and filled once when the class loads; it maps the v and o
         * prefixes.
         */
        private static HashMap<String, String> namespaceMap = new HashMap<String, String>();
        static {
	           CollectionUtil.putEntry(namespaceMap, "v", "urn:schemas-microsoft-com:vml");
	           CollectionUtil.putEntry(namespaceMap, "o", "urn:schemas-microsoft-com:office:office");
        }
    }
