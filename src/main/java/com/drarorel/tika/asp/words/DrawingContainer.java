/*
 * A container record of type 0xF000 that holds a DrawingGroup and a BlipStoreContainer as
 * children, and hands reading and writing of blip entry data to that BlipStoreContainer when it is
 * present.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/// 
    /// Implements the DrawingContainer class.
    /// 
    class DrawingContainer extends OfficeArtContainer
    {
        DrawingContainer()
        {
            super(0xF000);
        }

        /**
         * Builds the child list used on save, with the DrawingGroup first and the
         * BlipStoreContainer second.
         */
        static DrawingContainer createDefault() {
            DrawingContainer container = new DrawingContainer();
            container.getChildren().addRecord(new DrawingGroup());
            container.getChildren().addRecord(new BlipStoreContainer());
            return container;

        }

        /// 
        /// Reads the blip data.
        /// 
        final void readContents(BinaryReader reader) throws Exception {
            if (getDrawingPart() != null)
                getDrawingPart().readEntries(reader);
        }

        final void writeContents(OfficeArtOutput writer) throws Exception {
            if (getDrawingPart() != null)
                getDrawingPart().writeEntries(writer);
        }

        /**
         * Removes the BlipStoreContainer when it has no entries, so an empty blip store is not
         * written. In saveDrawing this runs after writeContents.
         */
        final void ensureGroupRecord() {
            if ((getDrawingPart() != null) && (getDrawingPart().getCount() == 0))
                getChildren().removeRecord(getDrawingPart());
        }

        /**
         * Returns the first child whose class is exactly BlipStoreContainer, or null. Subclass
         * instances do not match.
         */
        final BlipStoreContainer getDrawingPart(){
            return (BlipStoreContainer)getRecord(BlipStoreContainer.class);
        }

        final DrawingGroup getDrawingGroup(){
            return (DrawingGroup)getRecord(DrawingGroup.class);
        }
    }
