/*
 * Represents a drawing's group container (type 0xF002), built for saving by createGroup and filled
 * by DrawingManager. computeShapeCounts walks the whole record tree recursively and counts
 * OfficeArtFspRecords into the ShapeGroupInfo child. The accessors find the info, client-data and
 * patriarch children by exact class and return null when they are absent. The drawing id is kept
 * in a field, and DrawingManager writes it as the byte before the record.
 */
package com.drarorel.tika.asp.words;

/// 
    /// Represents the shape groups
    /// 
    final class ShapeGroupContainer extends OfficeArtContainer
    {
        ShapeGroupContainer()
        {
            super(0xf002);
        }

        /**
         * Builds the skeleton: ShapeGroupInfo, then a GroupContainerRecord whose first child is
         * the patriarch shape container (bounds plus OfficeArtFspRecord). updateIdClusters later
         * replaces the patriarch's id 0. The group id partType + 1 becomes the dgid of its
         * clusters.
         */
        static ShapeGroupContainer createGroup(int partType) {
            ShapeGroupContainer group = new ShapeGroupContainer();
            group.setDrawingId(partType);
            ShapeGroupInfo sgi = new ShapeGroupInfo();
            group.getChildren().addRecord(sgi);
            sgi.setGroupId(partType + 1);
            GroupContainerRecord sgRecord = new GroupContainerRecord();
            group.getChildren().addRecord(sgRecord);
            ShapeContainerRecord shapeRecord = new ShapeContainerRecord();
            sgRecord.getChildren().addRecord(shapeRecord);
            ShapeBoundsRecord shapeBounds = new ShapeBoundsRecord();
            shapeRecord.getChildren().addRecord(shapeBounds);
            OfficeArtFspRecord shapeRecord2 = new OfficeArtFspRecord();
            shapeRecord2.setShapeId(0);
            shapeRecord2.setInstance(0);
            shapeRecord2.setGroup(true);
            shapeRecord2.setPatriarch(true);
            shapeRecord.getChildren().addRecord(shapeRecord2);
            return group;
        }

        /// 
        /// Calculate the ShapeCount and SpidLast for the shape group info record.
        /// 
        final void computeShapeCounts() {
            // Adds onto the info's current values rather than resetting them, so calling it twice
            // on the same group would double ShapeCount.
            countShapes(this, getShapeInfo());
        }

        private static void countShapes(OfficeArtContainer container, ShapeGroupInfo info) {
            for (int i = 0; i < container.getChildren().getCount(); i++) {
                OfficeArtRecord record = container.getChildren().getRecord(i);

                if ((record instanceof OfficeArtFspRecord)) {
                    OfficeArtFspRecord shapeRecord2 = (OfficeArtFspRecord) record;

                    // Deleted shapes and background shapes are not counted, but the patriarch is
                    // counted.
                    if ((!shapeRecord2.isDeleted()) && (!shapeRecord2.isBackground()))
                        info.setShapeCount(info.getShapeCount() + 1);

                    // A background shape still raises SpidLast; only deleted shapes are skipped.
                    if (!shapeRecord2.isDeleted())
                        info.setSpidLast(Math.max(info.getSpidLast(), shapeRecord2.getShapeId()));
                }

                // Recurses into nested containers. A record is checked as an OfficeArtFspRecord
                // first, then descended into only if it is also a container.
                if ((record instanceof OfficeArtContainer))
                    countShapes((OfficeArtContainer) record, info);
            }
        }

        final ShapeGroupInfo getShapeInfo() {
            return (ShapeGroupInfo)getRecord(ShapeGroupInfo.class);
        }

        final ConnectorRuleContainer getClientData() {
            return (ConnectorRuleContainer)getRecord(ConnectorRuleContainer.class);
        }

        final GroupContainerRecord getShapeRecord() {
            return (GroupContainerRecord)getRecord(GroupContainerRecord.class);
        }

        final int getDrawingId() {
            return _drawingId;
        }

        final void setDrawingId(int value)
        {
            _drawingId = value;
        }

        private int _drawingId;
    }
