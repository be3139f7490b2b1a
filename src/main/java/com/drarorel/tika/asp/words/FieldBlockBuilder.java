/*
 * Builds the closing nodes of a field block. buildBlock inserts an optional separator node and
 * then an end node through the given DocumentBuilder, and keeps both for the getters. Whether a
 * separator is inserted depends on the separator mode FieldTypes reports for the block type.
 */
package com.drarorel.tika.asp.words;

final class FieldBlockBuilder implements BlockBuildable
{
    FieldBlockBuilder(int fieldType)
    {
        this.blockType = fieldType;
    }


    final FieldSeparator getSeparator()
    {
        return separator;
    }


    final FieldEnd getEnd()
    {
        return end;
    }


    @Override
    public final void buildBlock(DocumentBuilder b) throws Exception
    {
        insertSeparator(b);
        insertEnd(b);
    }


    private void insertSeparator(DocumentBuilder b) throws Exception
    {
        // Modes 0 and 1 leave no separator, mode 2 inserts one, and any other mode throws, so a
        // stale separator from an earlier build is also cleared.
        switch (FieldTypes.getSeparatorMode(blockType))
        {
            case 0:
            case 1:
                separator = null;
                break;
            case 2:
                separator = new FieldSeparator(b.getDocument(), new RunAttrCollection(), blockType);
                b.insertNode(separator);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }


    private void insertEnd(DocumentBuilder b) throws Exception
    {
        // Must run after insertSeparator, because the end node is told whether this build inserted
        // a separator.
        end = new FieldEnd(b.getDocument(), new RunAttrCollection(), blockType, separator != null);
        b.insertNode(end);
    }

    private int blockType;
    
    private FieldSeparator separator;
    private FieldEnd end;

}
