/*
 * Bundles what shape conversion needs while a drawing is read or written: the document, the blip
 * entry source, the client-record store and, on save, a DrawingState that is shared across parts.
 * DrawingManager builds one per ShapeGroupContainer and passes it to OfficeArtShapeConverter.
 * After reading, shapeIdMap is used to copy a shape type from one shape id (the value) onto
 * another (the key).
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawingState;

import java.util.HashMap;

/// 
    /// Context class to manage shape, shape option and OfficeArtRecords while reading or writing drawings.
    /// The class has two constructors, the second one also takes a drawing state.
    /// 
    final class DrawingContext {
        /**
         * Read-side constructor; drawingState stays null.
         */
        DrawingContext(DocumentBase documentBase, BlipEntrySource documentBasePart, IndexedStore clientRecords,
                       IWarningCallback warningCallback) {
            this.documentBase = documentBase;
            this.documentPart = documentBasePart;
            this.clientRecords = clientRecords;
            this._warningCallback = warningCallback;
        }

         DrawingContext(DocumentBase documentBase, BlipEntrySource documentBasePart, IndexedStore clientRecords,
                 DrawingState state, IWarningCallback warningCallback) {
            this.documentBase = documentBase;
            this.documentPart = documentBasePart;
            this.clientRecords = clientRecords;

            this.drawingState = state;
            this._warningCallback = warningCallback;
        }

        DocumentBase documentBase;
        BlipEntrySource documentPart;
        IndexedStore clientRecords;
        DrawingState drawingState;
        /**
         * Maps a shape id to the id of another shape whose type it should take.
         * DrawingManager.applyShapeTypes consumes it after every shape of the drawing is read.
         */
        HashMap<Integer, Integer> shapeIdMap = new HashMap();

        /**
         * Both warn methods report with warning type 10. This one passes an explicit empty
         * argument array, while warnText calls the overload that takes no arguments.
         */
        final void warn(String message) {
            NodeUtils.warn(_warningCallback, 10, message, new Object[0]);
        }

        final void warnText(String message) {
            NodeUtils.warn(_warningCallback, 10, message);
        }

        private IWarningCallback _warningCallback;
    }
