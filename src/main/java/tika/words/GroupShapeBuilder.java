/*
 * Converts a legacy group shape and its children into a new GroupShape tree, recursing through
 * convert for nested groups and passing every other child to ShapeConverter3. convertGroup takes
 * one of two paths. A top-level group with zero layout flags, no flip and no callout as its first
 * child goes to the canvas path in buildSingleChildGroup. Any other group gets a ShapeInfo that
 * carries its coordinate system. Both paths convert each child, place it through applyBounds and
 * scaleCoordinate, append it, and finish with ShapeGeometryConverter.adjustImageBorder. The group,
 * flags and image map given to the constructor are the state that all instance methods share.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.MathUtil;

    /**
     * Wraps one source group for a single conversion. Instances are created only inside convert,
     * and isTextBox and isFloating return the second and third constructor arguments.
     */
    final class GroupShapeBuilder implements ShapeWrapper5
    {
        /// <summary>
        /// Initializes a new instance of the <see cref="GroupShapeBuilder"/> class.
        /// </summary>
        private GroupShapeBuilder(GroupShape group, boolean visible, boolean nested, ShapeSaver imageMap)
        {
            this.group = group;
            this.visible = visible;
            this.nested = nested;
            this.imageMap = imageMap;
        }

        /**
         * Public entry point. It starts with visible set to false, so only child conversions
         * inside convertGroup can pass true.
         */
        static ShapeBase convert(ShapeBase shape, boolean nested, ShapeSaver imageMap) throws Exception
        {
            return convert(shape, nested, false, imageMap);
        }

        /// <summary>
        /// Converts the specified shape.
        /// </summary>
        private static ShapeBase convert(ShapeBase shape, boolean nested, boolean visible, ShapeSaver imageMap) throws Exception
        {
            if (shape != null)
            {
                int layout = shape.getMarkupLanguage();
            }

            // shape type -1 marks a group shape
            if (shape.getShapeType() == -1)
            {
                // Groups recurse through a fresh builder, so each nesting level keeps its own
                // group and coordinate system. The call passes nested then visible into the
                // constructor's second and third slots, so isTextBox reports nested and isFloating
                // reports visible for this builder.
                return new GroupShapeBuilder((GroupShape)shape, nested, visible, imageMap).convertGroup();
            }

            // Any non-group is cast to Shape, so a ShapeBase of another class throws
            // ClassCastException here.
            return ShapeConverter3.convertShape((Shape)shape, nested, visible, imageMap);
        }

        @Override
        public final boolean isWordArt()
        {
            return false;
        }

        @Override
        public final boolean isTextBox()
        {
            return visible;
        }

        @Override
        public final ShapeBase getShapeBase()
        {
            return group;
        }

        @Override
        public final boolean isFloating()
        {
            return nested;
        }

        
        private GroupShape convertGroup() throws Exception
        {
            // The new group takes the source's shape and run attribute values before either path
            // runs.
            GroupShape shape;
            boolean isTopGap = false;
            int flags = group.getLayoutFlags();
            // Layout flags of exactly zero enable the canvas path, and they also enable the
            // visible flag and picture fill for locked children further down.
            boolean positions = (flags == 0);
            shape = new GroupShape(group.getDocument(), (byte) 0);
            shape.setShapeAttrs((ShapeLayout3) group.getShapeAttrs().getValue());
            shape.setRunAttrs((RunAttributes) group.getRunAttrs().getValue());
            
            boolean topLevelInnerGroup = false;
            if (group.hasChildNodes())
            {
                ShapeBase firstChild = (ShapeBase) group.getFirstChild();
                // Only the first child is examined, and this cast assumes it is a ShapeBase; a
                // callout there keeps a top-level group off the canvas path.
                if (firstChild.isCalloutType())
                {
                    topLevelInnerGroup = true;
                }
            }
            if (positions && group.isTopLevel())
            {
                isTopGap = true;
            }
            // Example: a top-level group with flags 0, flip 0 and a rectangle as its first child
            // goes to buildSingleChildGroup, while the same group with flip 1 continues below.
            if (isTopGap && !topLevelInnerGroup && group.getFlipOrientation() == 0)
            {
                return buildSingleChildGroup(shape);
            }
            // Type 9 is used for top-level groups and for any group whose parent group has zero
            // layout flags; other nested groups get 3.
            int type = group.isTopLevel() ? 9 : 3;

            GroupShape parent = CollectionUtil.castTo(group.getParentNode(), GroupShape.class);
            if (parent != null)
            {
                if (parent.getLayoutFlags() == 0)
                {
                    type = 9;
                }
            }

            ShapeInfo info = new ShapeInfo(type);
            String name = ShapeConverter3.getDisplayName(group);
            shape.setShapeInfo(info);
            info.setName(name);

            shape.getShapeProps().setWidthInternal(group.getWidth(), false);
            shape.getShapeProps().setHeightInternal(group.getHeight(), false);

            info.setFlipOrientation(group.getFlipOrientation());
            info.setRotation(ShapeConverter3.getRotationDegrees(group));
            info.setPageCount((Integer) group.fetchShapeAttr(772));

            info.setSlotKind(new SlotKind2());
            info.getProperties().setFillType(new FillType2());
            info.getProperties().setDrawingProps(new DrawingProps());

            ShapeConverter3.applyShapeFlags(group, info.getProperties().getFill().getFlags());

            if (group.isTopLevel()) {

                // top-level groups carry the legacy-group extension
                FillType2 fill = (FillType2) info.getProperties().getFill();
                // An extension list that already exists is kept, and the fixed entry from
                // extensionUris is put into it under its key.
                fill.setExtensions(fill.hasExtensions() ? fill.getExtensions() : new ExtensionList<>());
                String guid = "{F59B8463-F414-42e2-B3A4-FFEF48DC7170}";
                fill.getExtensions().put(guid,
                        new ElementProperties(guid, extensionUris.get(guid)));
            }

            // Only nested groups copy the display name into the drawing properties; top-level
            // groups keep it on the ShapeInfo alone.
            if (!(group.isTopLevel())) {
                info.getProperties().getDrawingProps().setName(name);
            }

            // The group's coordinate origin and size go onto the transform, which is why
            // applyBounds copies child positions unscaled on this path.
            TextTransform transform = (TextTransform) info.getTransform();
            transform.setOriginX(group.getCoordOriginX());
            transform.setOriginY(group.getCoordOriginY());
            transform.setCoordWidth(group.getCoordWidth());
            transform.setCoordHeight(group.getCoordHeight());

            ShapeBase converted;
            for (ShapeBase shapeBase : group.getChildNodes())
            {
                // Every child is converted as non-nested; visible is true only for a locked child
                // of a nested group that has zero layout flags.
                converted = convert(shapeBase, false, positions && shapeBase.isLocked() && !group.isTopLevel(), imageMap);
                AbstractDmlShape innerShape = CollectionUtil.castTo(converted.getTextBoxLink(), AbstractDmlShape.class);

                // A frame whose fill type is 3 is dropped from the child's text box link; a fill
                // type of 0 on a locked child of a zero-flag group is filled from the source
                // shape.
                if (innerShape != null
                        && innerShape.getFrameProperties().getFill().getFillType() == 3)
                {
                	innerShape.setFrameProperties((LineFormat)null);
                }
                if (innerShape != null)
                {
                    if (positions && shapeBase.isLocked() && innerShape.getFill().getFillType() == 0)
                    {
                        NodeUtils.applyPictureFill((PictureFill)innerShape.getFill(), shapeBase);
                    }
                }
                // Passing true keeps the child's left, top, width and height in the group's own
                // coordinates.
                applyBounds(converted, shapeBase, info, true);
                shape.appendChild(converted);
            }

            ShapeGeometryConverter.adjustImageBorder(shape);
            return shape;
        }

        /**
         * Canvas path: the group gets a Canvas with zero rotation, no flip and the group's display
         * name, and its children are scaled from the group's coordinate space into the canvas
         * size.
         */
        private GroupShape buildSingleChildGroup(GroupShape shape) throws Exception
        {
            Canvas primitive = new Canvas(10);
            shape.setCanvas(primitive);

            primitive.setRotation(0.0);
            primitive.setName(ShapeConverter3.getDisplayName(group));
            primitive.setFlipOrientation(0);

            shape.getShapeProps().setWidthInternal(group.getWidth(), false);
            shape.getShapeProps().setHeightInternal(group.getHeight(), false);

            // Get the first child of the shape
            ShapeBase firstChildShape = (ShapeBase) group.getFirstChild();
            boolean hasSupportedChild = false;

            // A first child counts as supported only when it exists and is not itself a group; its
            // line, footer and fill then style the canvas.
            if ((firstChildShape != null) && (firstChildShape.getShapeType() != -1))
            {
                hasSupportedChild = true;
            }

            if (hasSupportedChild)
            {
                ShapeWrapper5 wrapper = ShapeConverter3.forShape((Shape) firstChildShape, imageMap);
                LineFormat line = NodeUtils.createLine(wrapper, shape);
                NodeUtils.applyLine(line, shape, this);

                // The text box link is cast to FilledShape, and its footer is built from the same
                // wrapper as the line.
                FilledShape childShape = (FilledShape) shape.getTextBoxLink();
                childShape.setFooter(NodeUtils.createFooter(wrapper, shape));

                if (childShape.getFill().getFillType() == 0)
                {
                	NodeUtils.applyPictureFill((PictureFill)childShape.getFill(), firstChildShape);

                }
                if (primitive.getFrameProperties().getFill().getFillType() == 3)
                {
                	primitive.setFrameProperties((LineFormat)null);
                }
            }
            else
            {
                // Without a supported first child, the canvas gets a fixed ColorValue(255,255,255)
                // fill and a ColorValue(0,0,0) line instead.
                primitive.setFill(new ShadingRenderer(
                        AbstractColor.fromColor(new ColorValue(255, 255, 255))));

                primitive.getFill().attachTo(shape);

                LineFormat frame = new LineFormat();
                frame.setFill(new ShadingRenderer(
                        AbstractColor.fromColor(new ColorValue(0, 0, 0))));

                NodeUtils.applyLine(frame, shape);
            }

            for (Object child : group.getChildNodes())
            {
                ShapeBase childShapeBase = (ShapeBase) child;
                // When the first child styled the canvas, locked children that
                // NodeUtils.isEligible rejects are skipped; otherwise every child is kept.
                if (childShapeBase.isLocked() && hasSupportedChild
                        && !NodeUtils.isEligible(childShapeBase))
                {
                    continue;
                }
                // Children go through the three-argument convert, so visible is false, and nested
                // groups recurse.
                ShapeBase converted = convert(childShapeBase, false, imageMap);
                applyBounds(converted, childShapeBase, primitive, false);
                shape.appendChild(converted);
            }

            ShapeGeometryConverter.adjustImageBorder(shape);
            return shape;
        }

        /**
         * Sets the converted child's x, y, width and height from the source shape, then copies the
         * final width and height into attributes 4131 and 4132.
         */
        private void applyBounds(ShapeBase converted, ShapeBase shape, ContainerShapeBase containerBase, boolean supportedChild)
        {
            ShapeTransform transform = converted.getTextBoxLink().getTransform();

            // On the scaled path the coordinate origin is subtracted first, so a child whose left
            // equals the origin lands at 0.
            transform.setX(scaleCoordinate(
                    shape.getLeft() - (supportedChild ? 0 : group.getCoordOriginX()),
                    group.getCoordWidth(), containerBase.getTransform().getWidth(),
                    supportedChild));

            transform.setY(scaleCoordinate(
                    shape.getTop() - (supportedChild ? 0 : group.getCoordOriginY()),
                    group.getCoordHeight(),
                    containerBase.getTransform().getHeight(),
                    supportedChild));

            transform.setWidth(scaleCoordinate(
                    shape.getWidth(),
                    group.getCoordWidth(),
                    containerBase.getTransform().getWidth(),
                    supportedChild));

            transform.setHeight(scaleCoordinate(
                    shape.getHeight(),
                    group.getCoordHeight(),
                    containerBase.getTransform().getHeight(),
                    supportedChild));

            converted.setShapeAttr(4131, transform.getWidth());
            converted.setShapeAttr(4132, transform.getHeight());
        }

        /**
         * On the scaled path this maps a value by proportion. Example: coord 500, coordSize 1000
         * and size 200 give 500 * 200 / 1000 = 100.
         */
        private static double scaleCoordinate(double coord, double coordSize, double size, boolean supportedChild)
        {
            if (supportedChild)
            {
                return coord;
            }

            // A near-zero coordinate size would divide by zero, so it yields 0; a near-zero
            // coordinate also yields 0, which matches what the product would give.
            if (MathUtil.nearlyEquals(coordSize, 0.0) || MathUtil.nearlyEquals(coord, 0.0))
            {
                return 0.0;
            }

            return coord * size / coordSize;
        }

        /// <summary>
        /// Extension XML fragments keyed by extension URI.
        /// </summary>
        private static ExtensionList<String> extensionUris = new ExtensionList<String>();

        static {
            // The table has one fixed entry, read by convertGroup for top-level groups; its XML
            // fragment repeats the key as its uri attribute.
            String guid = "{F59B8463-F414-42e2-B3A4-FFEF48DC7170}";
            extensionUris
                    .set(guid,
                            "<a:ext uri=\"{F59B8463-F414-42e2-B3A4-FFEF48DC7170}\" xmlns:a=\"http://purl.oclc.org/ooxml/drawingml/main\"> <a15:nonVisualGroupProps isLegacyGroup=\"0\" xmlns:a15=\"http://schemas.microsoft.com/office/drawing/2012/main\" /> </a:ext>");

        }
        /// <summary>
        /// The group
        /// </summary>
        private GroupShape group;

        /**
         * Second constructor argument, returned by isTextBox.
         */
        private boolean visible;

        /**
         * Third constructor argument, returned by isFloating.
         */
        private boolean nested;

        /// <summary>
        /// The image map
        /// </summary>
        private ShapeSaver imageMap;

    }
