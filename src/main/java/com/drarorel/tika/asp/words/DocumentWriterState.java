/*
 * Holds per-save state for writing a document: the document and save options from the shape state,
 * a StyleIdAssigner built from the document's styles, and a lazily built binary buffer. getOutput
 * builds the buffer on first use by adding each pending shape entry as a named stream under a new
 * root package and saving that package. If no stream was added, the buffer stays null.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;
import java.util.Map;

final class DocumentWriterState {
    private DocumentShapeState source;
    private StyleIdAssigner styleTable;
    private com.drarorel.tika.asp.words.internal.ByteBuffer2 output;

    DocumentWriterState(DocumentShapeState shapeState, RevisionAwareWriter writer) {
        this.source = shapeState;
        styleTable = new StyleIdAssigner(this.source.document.getStyles());
    }

    final Document getDocument() {
        return source.document;
    }

    final WordML2003SaveOptions getSaveOptions() {
        return (WordML2003SaveOptions)source.saveOptions;
    }

    final String getStyleName(int i) {
        return styleTable.getId(i);
    }

    final com.drarorel.tika.asp.words.internal.ByteBuffer2 getOutput() throws Exception {
        // Because output stays null when buildOutput added no stream, in that case every call
        // builds again and returns null.
        if (output == null) {
            buildOutput();
        }
        return output;
    }

    private void buildOutput() throws Exception {
        source.hasPendingShapes();

        com.drarorel.tika.asp.words.internal.PackageKeyStream stream = new com.drarorel.tika.asp.words.internal.PackageKeyStream(com.drarorel.tika.asp.words.internal.ClassId.EMPTY);

        Map.Entry entry;
        for (Iterator iterator = source.pendingShapes.iterator(); iterator.hasNext(); ) {
            entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            com.drarorel.tika.asp.words.internal.CompoundFile value = (com.drarorel.tika.asp.words.internal.CompoundFile)entry.getValue();
            stream.getRoot().addStream(key, buildPart(value));
        }

        if (stream.getRoot().getCount() > 0) {
            output = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
            stream.save(output);
        }
    }

    /**
     * The part is saved to a scratch buffer first so its length is known. The result is that
     * length written by writeSize followed by the saved bytes, so a part saving to 512 bytes
     * becomes the size 512 and then those 512 bytes.
     */
    private static com.drarorel.tika.asp.words.internal.ByteBuffer2 buildPart(com.drarorel.tika.asp.words.internal.CompoundFile file) throws Exception {
        com.drarorel.tika.asp.words.internal.PackageKeyStream stream = new com.drarorel.tika.asp.words.internal.PackageKeyStream(file);

        com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
        stream.save(buffer);
        // Rewinds so the copy reads from the first saved byte, not from wherever saving left the
        // position.
        buffer.setPosition(0L);

        com.drarorel.tika.asp.words.internal.ByteBuffer2 result = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
        com.drarorel.tika.asp.words.internal.NodeUtils.writeSize((int)buffer.length(), result);
        com.drarorel.tika.asp.words.internal.NodeUtils.copyStream(buffer, result, 1);
        return result;
    }
}
