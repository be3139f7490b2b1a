/*
 * Writes the structure tree root: /ParentTreeNextKey and /ParentTree from the parent tree, a
 * /RoleMap filled by NodeUtils, then the kids. When the tree is walked, the parent tree is written
 * before the child elements. setParentTree must be called first, because writing and visiting both
 * use it.
 */
package com.drarorel.tika.asp.words.internal;

final class StructTreeRootWriter extends StructElementContainer {
    public StructTreeRootWriter(DocumentContext context) {
        super(context);
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception {
        // Write the definition for the structure tree root, including the
        // parent tree and its next key.
        out.write("<<");
        out.writeEntry("/Type", "/StructTreeRoot");
        out.writeIntEntry("/ParentTreeNextKey", parentTree.getNextKey());
        out.writeEntry("/ParentTree", parentTree.getReference());

        // Write the role map.
        out.writeRaw("/RoleMap");
        out.write("<<");
        NodeUtils.writeRoleMap(out);
        out.write(">>");

        writeKids(out);

        out.write(">>");
    }

    @Override
    protected final void visitChildren(PdfOutput context) throws Exception {
        parentTree.writeTo(context);
        super.visitChildren(context);
    }

    public final void setParentTree(ParentTree value) {
        parentTree = value;
    }

    private ParentTree parentTree;
}
