/*
 * Extends its parent's ImageNode creation by setting four colour parts in order: startFlag, the
 * context's primary colour, endFlag and the context's secondary colour.
 */
package com.drarorel.tika.asp.words.internal;

final class TransformedPathOperation extends PathOperationBase {
    public TransformedPathOperation(byte[] data) {
        super(data);
    }

    @Override
    public final FillFormat2 createOperation(FillContext context) {
        ImageNode callNode;
        callNode = ((ImageNode) super.createOperation(context));
        callNode.setParts(new Color2[]{startFlag, context.getPrimaryColor(), endFlag, context.getSecondaryColor()});
        return callNode;
    }

    /**
     * These are static and not final, so a change here reaches every instance on its next
     * createOperation call.
     */
    public static Color2 startFlag = Color2.BLACK;
    public static Color2 endFlag = Color2.WHITE;
}
