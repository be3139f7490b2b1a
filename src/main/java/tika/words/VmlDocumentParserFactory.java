package tika.words;

    final class VmlDocumentParserFactory implements NameLookup
    {
        @Override
        public final ShapeLayout3 findByName(String value) throws Exception
        {	
        	// The name is passed on as the reader prefix. Each call builds a fresh context, so
        	// nothing carries over between lookups.
        	VmlDocumentContext context = new VmlDocumentContext(value);
            ShapeLayout3 shapeAttrs =  VmlShapeListReader.readProperties(context);
            
            return shapeAttrs;
        }
    }
