package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class XmlDocumentReaderBase implements VmlReaderContext, IndexResolver {
    protected XmlDocumentReaderBase(DocumentBase document, LoadOptions loadOptions, int importFormatMode, DocumentCompliance importSettings, PartHandler sectionVisitor, SectionHandler tagVisitor) {
        this.document = document;
        currentComposite = document;
        customXmlTracker = new MarkupRangeBuilder(loadOptions.getWarningCallback(), importFormatMode);
        this.loadOptions = loadOptions;
        this.importSettings = importSettings;
        this.sectionVisitor = sectionVisitor;
        this.tagVisitor = tagVisitor;
        moveRangeTracker = new MoveRangeTracker(loadOptions.getWarningCallback(), importFormatMode);
    }

    /**
     * Assigns Z-order values to both lists of pending shapes.
     */
    protected final void flushZOrderedShapes() {
        assignZOrder(pendingBeforeShapes);
        assignZOrder(pendingAfterShapes);
    }

    /**
     * Sorts the given list of pending shapes by Z-order and assigns sequential
     * Z-order numbers starting from zero.
     */
    private static void assignZOrder(ArrayList<ShapeBase> pendingShapes) {
        if (pendingShapes.size() == 0)
            return;

        ShapeZOrderComparator.sortByZOrder(pendingShapes);

        for (int i = 0; i < pendingShapes.size(); i++) {
            ShapeBase shape = pendingShapes.get(i);
            shape.setZOrder(i);
        }
    }

    /**
     * Links shapes involved in a link chain.
     */
    protected final void linkShapeIds() {
        com.drarorel.tika.asp.words.internal.ObjectSet visitedIds = new com.drarorel.tika.asp.words.internal.ObjectSet<>();

        for (ShapeBase shape : allShapes) {
            String nextShapeName = (String) shape.getShapeAttrs().get(142);
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(nextShapeName) == false) continue;

            // Do not create a link to yourself.
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(shape.getName(), nextShapeName)) continue;

            // If we have such a shape...
            ShapeBase nextShape = com.drarorel.tika.asp.words.internal.NodeUtils.get(shapesByName, nextShapeName);
            if (nextShape == null) continue;

            // Do not create a link to a shape which has come before. This
            // indicates a loop in the chain.
            if (visitedIds.contains(nextShape.getId())) continue;

            // Set the linked shape id to the attribute of the shape.
            shape.setShapeAttr(138, nextShape.getId());

            // Remember the linked shape unless it is the shape itself.
            if (shape.getId() != nextShape.getId())
                visitedIds.add(nextShape.getId());
        }
    }

    /**
     * Links shape groups whose first shape has no matching registered shape
     * to the text box shape with the same index.
     */
    protected final void resolveShapeLists() {
        SchemaUtil.linkShapeGroups(shapesById, shapeGroups);

        Iterator iter = shapeGroups.values().iterator();
        while (iter.hasNext()) {
            com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> group = (com.drarorel.tika.asp.words.internal.IntKeyMap) iter.next();

            Shape shape0 = (Shape) group.getValueAt(0);
            int shape0Id = shape0.getOffsetY();
            ShapeBase shape0Test = shapesById.get(shape0Id);
            if (shape0Test == null)
                attachShapeToList(group, shape0Id);
        }
    }

    protected final void resolveShapeReferences() {
        // Process the ref shape ids and set the correct ids.
        Iterator iter = pendingHyperlinks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ConnectorRule> entry = (Map.Entry<String, ConnectorRule>) iter.next();

            ShapeBase shape = com.drarorel.tika.asp.words.internal.NodeUtils.get(shapesByName, entry.getKey().substring(1));
            if (shape != null) {
                ConnectorRule refIds = entry.getValue();

                // Get the real shape ids for the referenced shapes.
                ShapeBase startShape = com.drarorel.tika.asp.words.internal.NodeUtils.get(shapesByName, refIds.startShapeRef.substring(1));
                if (startShape != null)
                    refIds.startShapeId = startShape.getId();

                ShapeBase endShape = com.drarorel.tika.asp.words.internal.NodeUtils.get(shapesByName, refIds.endShapeRef.substring(1));
                if (endShape != null)
                    refIds.endShapeId = endShape.getId();

                // Attach the reference object to the shape.
                shape.getShapeAttrs().setLocal(4156, entry.getValue());
            }
        }
    }

    protected final void applyPageNumberSettings() {
        // Apply the parsed page number values to the document when they are valid.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(startPageNumber)) {
            int startingPageNumber = lookupId(startPageNumber, -1);
            if (startingPageNumber >= 0)
                getDocument().getDisplaySettings().pageNumberStart = startingPageNumber;
        }

        // Same for page number style.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(pageNumberFormat)) {
            int pageNumberStyle = lookupId(pageNumberFormat, -1);
            if (pageNumberStyle >= 0)
                getDocument().getDisplaySettings().pageNumberStyle = pageNumberStyle;
        }
    }

    /**
     * Links a shape group to the text box shape with the given index.
     */
    private void attachShapeToList(com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> group, int textBoxShapeId) {
        if (textBoxShapes.size() <= textBoxShapeId) return;

        Shape toTextBox = textBoxShapes.get(Integer.valueOf(textBoxShapeId));
        SchemaUtil.attachGroupToTextBox(toTextBox, group, getDocument());
    }

    /**
     * returns an equivalent cached byte[] object (identity).
     */
    final byte[] internBytes(byte[] bytes) {
        com.drarorel.tika.asp.words.internal.ByteKey key = com.drarorel.tika.asp.words.internal.NodeUtils.toByteKey(bytes);
        byte[] temp = com.drarorel.tika.asp.words.internal.NodeUtils.get(internedBytes, key);
        if (temp == null) {
            temp = bytes;
            com.drarorel.tika.asp.words.internal.NodeUtils.put(internedBytes, key, temp);
        }
        return temp;
    }

    final void pushCompositeNode(CompositeNode composite) {
        currentComposite.appendNode(composite);
        currentComposite = composite;
    }

    final void popNodeOfType(int type) throws Exception {
        if (currentComposite.getNodeType() != type) {
            throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format(
                    "End of node is out of sync. Expected " + "{0} but got {1}.", Integer.valueOf(type),
                    Integer.valueOf(currentComposite.getNodeType())));
        }
        if (currentComposite.getNodeType() == NodeType.BODY)
            flushPendingNodes();
        currentComposite = currentComposite.getParentNode();
    }

    final void insertNode(Node child) throws Exception {
        if (currentComposite.isValidChild(child)) {
            insertAfterCurrent(child);
            if (child.getLayoutLevel() == 6) return;
            trackNode(child);
            getNodeBuilder().setCurrentNode(child);
        } else {
            if (!relocateCustomXmlNode(child))
                com.drarorel.tika.asp.words.internal.NodeUtils.add(pendingNodes, child);
        }
    }

    /**
     * Adds text-level nodes we have received to a new or existing Paragraph.
     */
    final void flushPendingNodes() throws Exception {
        if (pendingNodes.size() == 0)
            return;

        Paragraph paragraph;
        if (currentComposite.getNodeType() == NodeType.PARAGRAPH)
            paragraph = (Paragraph) currentComposite;
        else
            paragraph = (Paragraph) currentComposite.getChild(NodeType.PARAGRAPH, -1, false);

        appendPendingToParagraph(paragraph);
    }

    /**
     * Adds the pending nodes to the paragraph, creating one if needed.
     */
    private void appendPendingToParagraph(Paragraph paragraph) throws Exception {
        if (paragraph == null) {
            paragraph = new Paragraph(getDocument());
            currentComposite.appendChild(paragraph);
        }

        for (Node child : pendingNodes) {
            markDisplacedNode(child);
            paragraph.appendNode(child);
        }
        pendingNodes.clear();
    }

    private void markDisplacedNode(Node node) {
        DisplacedByCustomXmlAware s = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(node, DisplacedByCustomXmlAware.class);

        // Only mark nodes while custom xml tags are being tracked.
        if (s == null || customXmlTracker.hasDeferredTags() == false) return;
        s.setDisplacedByCustomXml(2);
    }

    final void addPendingParagraphNode(Node paraChild) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(paragraphNodes, paraChild);
    }

    final void addPendingStoryNode(Node storyChild) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(storyNodes, storyChild);
    }

    /**
     * Appends the pending paragraph nodes to the current paragraph.
     */
    final void flushParagraphNodes() throws Exception {
        Paragraph paragraph = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(currentComposite, Paragraph.class);
        if (paragraph == null) return;

        for (Node node : paragraphNodes)
            paragraph.appendChild(node);
        paragraphNodes.clear();
    }

    final void flushStoryNodes() throws Exception {
        if (storyNodes.size() == 0) return;

        Story story = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(currentComposite, Story.class);
        if (story == null) return;

        // Merge a leading pending paragraph into the last paragraph of the story.
        Paragraph paragraph = story.getLastParagraph();
        if (paragraph != null && storyNodes.get(0).getNodeType() == NodeType.PARAGRAPH) {
            Paragraph newParagraph = (Paragraph) storyNodes.get(0);

            while (newParagraph.hasChildNodes())
                paragraph.appendChild(newParagraph.getFirstChild());

            newParagraph.getParagraphProperties().copyAllTo(paragraph.getParagraphProperties());
            newParagraph.getParagraphBreakRunProperties().copyAllTo(paragraph.getParagraphBreakRunProperties());
            storyNodes.remove(0);
        }

        // Add the rest of the nodes to the current story.
        for (Node node : storyNodes) {
            story.appendChild(node);
        }
        storyNodes.clear();
    }

    final void copyHeaderFooter(Section section, HeaderFooter hf) throws Exception {
        if (section.getHeadersFooters().getByHeaderFooterType(hf.getHeaderFooterType()) == null) {
            // No header/footer of this type yet, so just add the new one.
            insertBefore(section, hf, section.getBody());
        } else {
            // Move the content of the new header/footer into the existing one.
            HeaderFooter phf = section.getHeadersFooters().getByHeaderFooterType(hf.getHeaderFooterType());
            // Add an empty paragraph before adding all the child nodes.
            phf.insertBefore(new Paragraph(phf.getDocument()),
                    phf.getFirstParagraph());
            while (hf.hasChildNodes())
                phf.insertBefore(hf.getLastChild(), phf.getFirstChild());
        }
    }

    final void insertAfterCurrent(Node child) throws Exception {
        insertAfter(currentComposite, child, currentComposite.getLastChild());
    }

    final void insertBefore(CompositeNode parent, Node child, Node reference) throws Exception {
        insertNodeAt(parent, child, reference, false);
    }

    final void insertAfter(CompositeNode parent, Node child, Node reference) throws Exception {
        insertNodeAt(parent, child, reference, true);
    }

    /**
     * Inserts a child node relative to the reference node. If the node is a MarkerNode,
     * its run properties are passed to the move range tracker.
     */
    private void insertNodeAt(CompositeNode parent, Node child, Node reference, boolean after) throws Exception {
        if (after) {
            if (reference == parent.getLastChild())
                parent.appendNode(child);
            else
                parent.insertAfter(child, reference);
        } else {
            parent.insertBefore(child, reference);
        }
        MarkerNode markerNode =
                com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(child, MarkerNode.class);
        if (markerNode != null) {
            RunAttrCollection rPr = markerNode.getRunPr_IInline();
            moveRangeTracker.flushTo(rPr, child);
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int lookupId(Object key, int defaultValue) {
        return com.drarorel.tika.asp.words.internal.NodeUtils.getOrDefault(intAttributes, key, Integer.valueOf(defaultValue)).intValue();
    }

    @ReservedForInternalUse
    @Deprecated
    public final void setIntAttribute(Object key, int attribute) {
        intAttributes.put(key, Integer.valueOf(attribute));
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public DocumentBase getDocument() {
        return document;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public abstract XmlReader getNodeBuilder();

    @Override
    @ReservedForInternalUse
    @Deprecated
    public abstract String resolveName(String rId);

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void addShape(ShapeBase shape) {
        if (shapeMode)
            com.drarorel.tika.asp.words.internal.NodeUtils.add(pendingBeforeShapes, (Object) shape);
        else
            com.drarorel.tika.asp.words.internal.NodeUtils.add(pendingAfterShapes, (Object) shape);
    }

    @Override
    public final void registerShape(String name, ShapeBase s) {
        shapesByName.put(name, s);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(allShapes, (Object) s);
    }

    /**
     * Add created shape to a post processing list.
     * This is used for creating shape references.
     */
    final void trackShape(ShapeBase s) {
        if (s == null) return;
        if (s.getShapeData().getShapeType() != 8)
            return;

        Shape picFame = (Shape) s;

        if (picFame.getTextBox() != null && s.getOffsetY() == 0) {
            textBoxShapes.put(Integer.valueOf(textBoxShapes.size()), picFame);
        }

        // Add shapes whose ids are used by textboxes later.
        if (s.getOffsetX() > 0)
            shapesById.set(s.getOffsetX(), s);

        // Add shapes that might be used by shape groups.
        if (s.getOffsetY() > 0) {
            if (!shapeGroups.containsKey(Integer.valueOf(s.getOffsetY())))
                shapeGroups.put(Integer.valueOf(s.getOffsetY()), new com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase>());
            com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> shapes =
                    (com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase>) com.drarorel.tika.asp.words.internal.NodeUtils.get((Map) shapeGroups,
                            (Object) Integer.valueOf(s.getOffsetY()));
            shapes.set(s.getOffsetZ(), s);
        }
    }

    @Override
    public final ShapeBase getShapeByName(String name) {
        return com.drarorel.tika.asp.words.internal.NodeUtils.get(shapesByName, name);
    }

    @Override
    public final void registerStyleRef(String name, PropertySource sl) {
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(name))
            styleRefs.put(name, sl);
    }

    @Override
    public final PropertySource getStyleRef(String name) {
        // Strip a leading '#'.
        if (name.startsWith("#"))
            name = name.substring(1);

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(name))
            if (styleRefs.containsKey(name))
                return styleRefs.get(name);

        return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public abstract void finishDocument() throws Exception;

    abstract boolean isAtStoryStart();

    abstract boolean isAtStoryEnd();

    abstract Footnote getFootnote(int fontNodeType, int commentId);

    abstract void addComment(Comment comment);

    abstract Comment getComment(int commentId);

    abstract boolean isInsideField();

    final CompositeNode getCurrentComposite() {
        return currentComposite;
    }

    final void setCurrentComposite(CompositeNode compositeNode) {
        currentComposite = compositeNode;
    }

    final void setShapeMode(boolean value) {
        shapeMode = value;
    }

    final Map<Integer, String> getIdToNameMap() {
        return idToNameMap;
    }

    final Map<Integer, ListDefinition> getIdToDataMap() {
        return idToDataMap;
    }

    @Override
    public final boolean isFlagSet() {
        return flagSet;
    }

    @Override
    public final void setFlagSet(boolean value) {
        flagSet = value;
    }

    final void emitWarning(int infoType, int type, String description) {
        if (loadOptions.getWarningCallback() != null)
            loadOptions.getWarningCallback().warning(new WarningInfo(infoType, type, description));
    }

    final void emitUnsupportedWarning(String key) {
        emitWarning(WarningType.UNEXPECTED_CONTENT, WarningSource.NRX, key);
    }

    /**
     * Starts to track a custom xml tag.
     */
    final void openTag(StructuredDocumentTag tag) {
        if (tag.getLevel() == 1)
            pushCompositeNode(tag);

        customXmlTracker.addTag(tag);
    }

    /**
     * Passes the node to the custom xml tracker.
     */
    final void trackNode(Node node) {
        customXmlTracker.flushDeferred(node);
    }

    /**
     * Ends tracking on a custom xml tag.
     */
    final void closeTag(StructuredDocumentTag tag, Node lastConsumed) throws Exception {
        if (tag.getLevel() == 1)
            popNodeOfType(tag.getNodeType());

        customXmlTracker.recordEnd(tag, lastConsumed);

        if (tag.getLevel() != 1)
            attachTagNodes(tag);
    }

    /**
     * Pulls out nodes which are to be a part of the custom tags range.
     */
    private void attachTagNodes(StructuredDocumentTag tag) throws Exception {
        ArrayList<Node> nodes = new ArrayList<>();
        for (int i = 0; i < pendingNodes.size(); i++) {
            final Node node = pendingNodes.get(i);
            DisplacedByCustomXmlAware s = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(node, DisplacedByCustomXmlAware.class);

            // Only nodes that are not displaced are moved.
            if (s != null) {
                if (s.getDisplacedByCustomXml() == 0)
                    com.drarorel.tika.asp.words.internal.NodeUtils.add(nodes, node);
            }
        }

        if (nodes.size() == 0) return;

        CompositeNode newParent = findTagContainer(tag);
        if (newParent != null) {
            for (Node node : nodes) {
                newParent.appendChild(node);
                pendingNodes.remove(node);
            }
        }
    }

    /**
     * Finds the paragraph that should receive nodes of the given tag's range,
     * starting from the last composite node tracked for it.
     */
    private CompositeNode findTagContainer(LevelProvider start) {
        CompositeNode parent = null;
        ArrayList<Node> nodes = customXmlTracker.getNodesBetween(start);
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            if (node.isComposite() == false)
                continue;

            parent = (CompositeNode) nodes.get(i);
            // Descend until a paragraph is reached.
            while (parent != null && parent.getNodeType() != NodeType.PARAGRAPH)
                parent = parent.getLastNonBlankCompositeChild();
            break;
        }
        return parent;
    }

    /**
     * Tries to move a displaced node into the container of the pending tag
     * when the last child of the current composite is the tracked end node.
     */
    private boolean relocateCustomXmlNode(Node node) throws Exception {
        DisplacedByCustomXmlAware s = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(node, DisplacedByCustomXmlAware.class);
        if (s == null)
            return false;

        if (s.getDisplacedByCustomXml() != 1
                || customXmlTracker.hasDeferredTags())
            return false;

        if (currentComposite.getLastChild() == null
                || currentComposite.getLastChild() != customXmlTracker.peekPendingEndNode())
            return false;

        CompositeNode parent = findTagContainer(customXmlTracker.peekPendingTag());

        if (parent != null) {
            parent.appendChild(node);
            // Change the flag so this node's displaced property does
            // not get set in appendPendingToParagraph.
            s.setDisplacedByCustomXml(2);
            return true;
        }

        return false;
    }

    final void endCustomXmlContext() throws Exception {
        customXmlTracker.insertRangeMarkup();
    }

    final void finishSection(boolean headerFooter) throws Exception {
        tagVisitor.processSection(this, styleSettings);
        if (headerFooter == true)
            headerFooterFinished = true;
    }

    final void runWithComposite(CompositeNode tempComposite) throws Exception {
        flushPendingNodes();
        CompositeNode parentComposite = currentComposite;
        currentComposite = tempComposite;
        sectionVisitor.readElement(this);
        flushPendingNodes();
        currentComposite = parentComposite;
    }

    /**
     * Closes the current body and section and begins a new section.
     */
    final void startNewSection() throws Exception {
        popNodeOfType(NodeType.BODY);
        // The closed section takes the properties its sectPr gave; they are cleared for the next.
        ((Section) getCurrentComposite()).applySectionProperties(getSectionSettings());
        styleSettings.clear();
        popNodeOfType(NodeType.SECTION);

        pushCompositeNode(new Section(getDocument()));
        pushCompositeNode(new Body(getDocument()));
    }

    final void applyTableDefaults(Table table) {
        boolean isTableStyle = table.getStyleIndex() == 11;
        if (isTableStyle && !getDocument().getStyles().containsIdentifier(105)) {
            for (Row row : table.getRows()) {
                PropertyCollection rowProperties = row.getRowProperties();
                rowProperties.set(4020, 10);
                rowProperties.set(4320, 10);
                rowProperties.set(4300, 0);
                rowProperties.set(4310, 0);
            }
        }
    }

    /**
     * Creates a list for each pending list id that has no list in the document.
     */
    protected final void ensureListsExist() {
        for (int i = 0; i < pendingListIds.size(); i++) {
            int id = pendingListIds.get(i).intValue();
            if (getDocument().getLists().getListByListId(id) == null)
                createListFor(id);
        }
    }

    /**
     * Creates a list with the given id based on a shared default list definition.
     */
    private void createListFor(int id) {
        List defList = new List(getDocument(), id);
        if (defaultList == null) {
            int listDefinitionId = getDocument().getLists().nextDefinitionNumber();
            defaultList = new ListDefinition(getDocument(), listDefinitionId, 2,
                    listDefinitionId);
            getDocument().getLists().registerDefinition(defaultList);

            configureListLevel(defaultList.getLevelCollection().get(0), "\0.", 36, 720, -720);
            configureListLevel(defaultList.getLevelCollection().get(1), "\u0001.", 72, 1440, -720);
            configureListLevel(defaultList.getLevelCollection().get(2), "\u0002.", 108, 2160, -720);
            configureListLevel(defaultList.getLevelCollection().get(3), "\u0003.", 144, 2880, -720);
            configureListLevel(defaultList.getLevelCollection().get(4), "\u0004.", 180, 3600, -720);
            configureListLevel(defaultList.getLevelCollection().get(5), "\u0005.", 216, 4320, -720);
            configureListLevel(defaultList.getLevelCollection().get(6), "\u0006.", 252, 5040, -720);
            configureListLevel(defaultList.getLevelCollection().get(7), "\u0007.", 288, 5760, -720);
            configureListLevel(defaultList.getLevelCollection().get(8), "\b.", 324, 6480, -720);
        } else {
            addListLevels(defList);
        }
        defList.setListId(defaultList.getListId());
        getDocument().getLists().registerList(defList);

    }

    private static void configureListLevel(ListLevel level, String numberFormat, int tabPosition, int leftIndent,
                                           int rightIndent) {
        level.setNumberStyle(0);
        level.setNumberFormat(numberFormat);
        TabStopCollection tabStops = new TabStopCollection();
        tabStops.add(new TabStop(tabPosition * 20, TabAlignment.LIST, TabLeader.NONE));
        level.getParagraphAttrs().setTabStops(tabStops);
        level.getParagraphAttrs().setLeftIndent(leftIndent);
        level.getParagraphAttrs().setRightIndent(-720);
    }

    private static void addListLevels(List list) {
        for (int i = 0; i < 9; i++) {
            ListLevelOverride ov = new ListLevelOverride(list.getDocument(), i);
            ov.hasStartOverride = true;
            list.getLevelOverrides().addLevel(ov);
        }
    }

    /**
     * Collects the ids of paragraph and run styles that define certain run
     * attributes which the run itself does not set directly.
     */
    final void collectRunStyles(Run run) {
        // The list of things to process.
        int[] attrs = new int[]{60, 120};

        for (int i = 0; i < attrs.length; i++) {
            int attr = attrs[i];

            StyleCollection styles = run.getDocument().getStyles();

            if (!run.getRunProperties().containsKey(attr)) {
                Paragraph para = run.getParentParagraph();
                if (para != null) {
                    Style pStyle = styles.getByIndex(para.getParagraphProperties().getStyleIndex(), false);

                    Object value = pStyle == null ? null : pStyle.resolveAttr(attr, false);
                    if (value != null) {
                        Table table = para.getParentTable();
                        boolean inTable = table != null && (table.getStyleIndex() != 11);

                        if (inTable) {
                            collectedStyleIds.add(pStyle.getIndex());
                        } else {
                            Style rStyle =
                                    styles.getByIndex(run.getRunProperties().getStyleIndex(), false);
                            value = rStyle == null ? null : rStyle.resolveAttr(attr, false);
                            if (value != null) {
                                collectedStyleIds.add(pStyle.getIndex());
                                collectedStyleIds.add(rStyle.getIndex());
                            }
                        }
                    }
                }
            }
        }
    }

    protected final void applyCollectedStyles() {
        int[] attrs = new int[]{60, 120};
        for (int i = 0; i < attrs.length; i++) {
            int attr = attrs[i];
            for (int id : collectedStyleIds) {
                Style style = getDocument().getStyles().getByIndex(id, false);
                normalizeStyleAttr(style, attr);

                Style basedOnStyle = style.getBasedOnStyle();
                if (basedOnStyle != null)
                    normalizeStyleAttr(basedOnStyle, attr);
            }
        }
    }

    private static void normalizeStyleAttr(Style basedOnStyle, int attr) {
        // Check if we need to modify the value at all.
        BoolEx attrValue = (BoolEx) basedOnStyle.getRunProps().get(attr);
        if (attrValue != BoolEx.TRUE && attrValue != BoolEx.FALSE)
            return;

        // Compare the value against what this style inherits from its parents.
        BoolEx inheritedValue = (BoolEx) basedOnStyle.fetchInheritedRunAttr(attr);

        basedOnStyle.getRunProps().setLocal(attr,
                (attrValue == inheritedValue)
                        ? BoolEx.INHERITED : BoolEx.INVERTED_INHERITED);
    }

    /**
     * The document default for white space in mixed content (xml:space="preserve" on the root).
     */
    final boolean isPreserveWhitespace() {
        return preserveSpace;
    }

    final void setPreserveSpace(boolean value) {
        preserveSpace = value;
    }

    final LoadOptions getLoadOptions() {
        return loadOptions;
    }

    final DocumentCompliance getImportSettings() {
        return importSettings;
    }

    final TagNodeRearranger getCustomXmlRoot() {
        return customXmlTracker.getTopLevelTags();
    }

    public final com.drarorel.tika.asp.words.internal.Encodings getCurrentContext() {
        return currentContext;
    }

    public final void setCurrentContext(com.drarorel.tika.asp.words.internal.Encodings value) {
        currentContext = value;
    }

    final RevisionContainer getCurrentState() {
        return currentState;
    }

    final void setCurrentState(RevisionContainer value) {
        currentState = value;
    }

    abstract boolean isPendingFlag();

    final boolean isHeaderFooterFinished() {
        return headerFooterFinished;
    }

    final SectionFormat getPendingStyleMap() {
        return pendingStyleMap;
    }

    /**
     * The properties a section takes when it closes: those its sectPr gave, else the pending ones.
     */
    final SectionFormat getSectionSettings() {
        return styleSettings.getCount() > 0 ? styleSettings : pendingStyleMap;
    }

    final HashMap<Integer, ShapeFormat> getRunAttrMap() {
        return runAttrMap;
    }

    ArrayList<Integer> pendingListIds = new ArrayList<>();
    ArrayList<Table> pendingTables = new ArrayList<>();
    HashMap<String, ConnectorRule> pendingHyperlinks = new HashMap<>();
    SectionFormat styleSettings = new SectionFormat();
    ParagraphAttrCollection sectionState = new ParagraphAttrCollection();
    PropertyCollection tableState = new PropertyCollection();
    RunAttrCollection runState = new RunAttrCollection();
    com.drarorel.tika.asp.words.internal.IdMap2<IndexFlag> pendingFootnotes = new com.drarorel.tika.asp.words.internal.IdMap2<>();
    Style currentStyle;
    com.drarorel.tika.asp.words.internal.IdMap2<Paragraph> pendingParagraphs = new com.drarorel.tika.asp.words.internal.IdMap2<>();

    String startPageNumber;
    String pageNumberFormat;
    private HashMap<Integer, ShapeFormat> runAttrMap = new HashMap<>();
    private com.drarorel.tika.asp.words.internal.ObjectSet<Integer> collectedStyleIds = new com.drarorel.tika.asp.words.internal.ObjectSet<>();
    private LoadOptions loadOptions;
    private DocumentBase document;
    private CompositeNode currentComposite;
    private boolean shapeMode;
    private ArrayList<Node> pendingNodes = new ArrayList<>();
    private ArrayList<Node> paragraphNodes = new ArrayList<>();
    private ArrayList<Node> storyNodes = new ArrayList<>();

    private ArrayList<ShapeBase> pendingBeforeShapes = new ArrayList<>();
    private ArrayList<ShapeBase> pendingAfterShapes = new ArrayList<>();

    private HashMap<String, ShapeBase> shapesByName = new HashMap<>();
    private ArrayList<ShapeBase> allShapes = new ArrayList<>();
    private com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> shapesById = new com.drarorel.tika.asp.words.internal.IdMap2<>();
    private HashMap<Integer, com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase>> shapeGroups = new HashMap<>();
    private HashMap<Integer, Shape> textBoxShapes = new HashMap<>();
    private HashMap<Object, Integer> intAttributes = new HashMap<>();
    private HashMap<Integer, String> idToNameMap = new HashMap<>();
    private HashMap<Integer, ListDefinition> idToDataMap = new HashMap<>();

    // Cache used to intern byte arrays.
    private HashMap<com.drarorel.tika.asp.words.internal.ByteKey, byte[]> internedBytes = new HashMap<>();
    private MarkupRangeBuilder customXmlTracker;
    private boolean preserveSpace;
    private boolean flagSet;
    private HashMap<String, PropertySource> styleRefs = new HashMap<>();
    private DocumentCompliance importSettings;
    private PartHandler sectionVisitor;
    private SectionHandler tagVisitor;
    private com.drarorel.tika.asp.words.internal.Encodings currentContext;
    private ListDefinition defaultList;
    MoveRangeTracker moveRangeTracker;

    private RevisionContainer currentState;
    private SectionFormat pendingStyleMap = new SectionFormat();
    private boolean headerFooterFinished;
}
