/*
 * Base for OLE object data held by a shape. Subclasses supply saving, the source file name, the
 * content type and the extension. The base keeps only a number, from which getResourceKey builds
 * the storage key on each call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * The data of an OLE object held by a shape (shape attribute 4112): an embedded OLE storage
 * (OleObjectExtractor) or an embedded stream such as a worksheet part (WorksheetPart).
 * <p>
 * Objects are numbered; the number gives the key the object is stored under ("_7" for 7).
 */
abstract class BookmarkRef
{
    /**
     * Writes the object data, as a file of its own, to the stream. The shape supplies the
     * attributes the data depends on, such as the ProgID.
     */
    abstract void saveData(InputSource output, ShapeAttrSource shape) throws Exception;

    /**
     * The file name the object came from, or "" when it is not known.
     */
    abstract String getSourceFileName() throws Exception;

    /**
     * The content type of the object's part for the given ProgID.
     */
    abstract String getContentType(String progId);

    /**
     * The suggested file extension, with its dot, for the given ProgID.
     */
    abstract String getFileExtension(String progId) throws Exception;

    final int getId()
    {
        return id;
    }

    /**
     * Any int is accepted. The key is derived again on every call, so a later setId changes every
     * key returned after it.
     */
    final void setId(int value)
    {
        id = value;
    }

    /**
     * The key is the id after an underscore, e.g. id 7 gives "_7". The id is 0 until setId is
     * called.
     */
    final String getResourceKey()
    {
        return MessageFormatter.format("_{0}", id);
    }

    private int id;
}
