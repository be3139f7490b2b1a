/*
 * Skips theme data, color-scheme mapping and data-store groups, logging one warning when each
 * group begins. Keys 256 to 258 return this handler for their children, and the value, property
 * and end callbacks do nothing, so everything inside those groups is discarded.
 */
package com.drarorel.tika.asp.words;

final class ThemeDataSkipHandler extends BodyElementHandler {

    ThemeDataSkipHandler(RtfReaderState context) {
        super(context);
    }

    @Override
    final void beginElement(RtfToken token) throws Exception {
        // Only these three key types warn; any other key is passed to the body handler's normal
        // start handling.
        switch (getElementType()) {
            case 256: 
                readerState.warn(1, "Theme Data is not supported.");
                break;
            case 257: 
                readerState.warn(1,
                        "Colors Schema Mapping is not supported.");
                break;
            case 258: 
                readerState.warn(1, "Data store is not supported.");
                break;
            default: 
                super.beginElement(token);
                break;
        }
    }

    /**
     * The empty callbacks keep nested content of the skipped groups from reaching the document.
     */
    @Override
    final void endElement() {
    }

    @Override
    final void handleValue(RtfToken token) {
    }

    @Override
    final void handleProperty(RtfToken token) {
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) throws Exception {
        // Nested groups of the three skipped types stay on this handler, and any other key is
        // created by the body handler.
        switch (key.getType()) {
            case 256: 
            case 257: 
            case 258: 
                return this;
            default: 
                return super.createChildHandler(key);
        }
    }
    
    private int getElementType() {
        return getCurrentKey().getType();
    }
}
