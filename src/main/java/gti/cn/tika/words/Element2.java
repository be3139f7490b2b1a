package gti.cn.tika.words;

import tika.words.internal.BlipUid;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MessageFormatter;
import tika.words.internal.SparseArray;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.UniqueSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Represents the state of the currently parsed markup.
/// This class plays a major part in parsing logic, as it keeps track of current position.
/// </summary>
abstract class Element2 implements DocumentPartResolver, IndexLookup
{
    ContentMoveTracker pendingState;

    protected Element2(DocumentBase doc, LoadOptions loadOptions, int context,
            CompatibilitySettings importer, ElementVisitor nodeVisitor, SectionPropertiesParser layoutParser)
    {
        this.document = doc;
        this.currentNode = doc;

        this.contextTracker = new RangeMarkupBuilder(loadOptions.getWarningCallback(), context);
        this.loadOptions = loadOptions;
        this.importer = importer;
        this.nodeVisitor = nodeVisitor;
        this.sectionFinalizer = layoutParser;
        this.pendingState = new ContentMoveTracker(loadOptions.getWarningCallback(), context);
    }

    /// <summary>
    /// Initializes the Z-order of all shapes in correct order.
    /// </summary>
    protected final void sortShapeZOrder()
    {
        assignZOrder(this.behindShapes);
        assignZOrder(this.frontShapes);
    }

    private static void assignZOrder(ArrayList<ShapeBase> shapeArray)
    {
        if (shapeArray.size() == 0) return;
        ShapeZOrderComparator.sortByZOrder(shapeArray);

        for (int z = 0; z < shapeArray.size(); z++)
        {
            ShapeBase shape = shapeArray.get(z);
            shape.setZOrder(z);
        }
    }

    /**
     * Links shapes to the shapes they reference by name.
     */
    protected final void linkShapeIds()
    {
        UniqueSet<Integer> processedIds = new UniqueSet<Integer>();
        // Point attribute 138 of each shape at the id of the shape that attribute 142 names.
        for (ShapeBase shape : this.allShapes)
        {
            if (StringUtil.hasText((String)shape.getShapeAttrs().get(142)))
            {
                String anchorShapeName = (String)shape.getShapeAttrs().get(142);
                if (MessageFormatter.areEqual(shape.getName(), anchorShapeName)) continue;

                // Get a shape that is referenced by the name.
                ShapeBase anchorShape = CollectionUtil.getOrNull(this.shapesByName, anchorShapeName);
                if (anchorShape != null && !processedIds.contains(anchorShape.getId()))
                {
                    shape.setShapeAttr(138, anchorShape.getId());
                    if (shape.getId() != anchorShape.getId()) processedIds.add(anchorShape.getId());
                }
            }
        }
    }

    /**
     * Binds grouped shapes to their root shapes.
     */
    protected final void bindShapeGroups()
    {
        SchemaUtil.groupShapes(this.shapesByIndex, this.shapeGroups);

        // Further process groups of shapes.
        for (SparseArray<ShapeBase> subshapes : this.shapeGroups.values())
        {
            // Take the first shape of the group.
            tika.words.Shape topShape = (tika.words.Shape)subshapes.valueAt(0);

            // Only groups whose id has no indexed shape are attached to a text box.
            int ind = topShape.getTopOffset();
            if (this.shapesByIndex.get(ind) == null) this.attachGroupShape(subshapes, ind);
        }
    }

    /**
     * Resolves the shape references of pending links.
     */
    protected final void resolvePendingLinks()
    {
        for (Map.Entry<String, Geometry2> pair : this.pendingLinks.entrySet())
        {
            String rel = pair.getKey();
            rel = rel.substring(1);
            ShapeBase shape = CollectionUtil.getOrNull(this.shapesByName, rel);
            if (shape == null) continue;

            Geometry2 diagram = pair.getValue();
            String imageName = diagram.label.substring(1);
            ShapeBase image = CollectionUtil.getOrNull(this.shapesByName, imageName);
            if (image != null) diagram.left = image.getId();

            String targetName = diagram.value.substring(1);
            ShapeBase target = CollectionUtil.getOrNull(this.shapesByName, targetName);
            if (target != null) diagram.top = target.getId();

            shape.getShapeAttrs().setAttr(4156, pair.getValue());
        }
    }

    /**
     * Assigns the stored page number values to the document.
     */
    protected final void applyPageNumbers()
    {
        int pageToSet;
        if (StringUtil.hasText(this.firstPageKey) && (pageToSet = this.getObjectId(this.firstPageKey, -1)) >=
                0) this.getDocument().getThemeHolder().firstPageNumber = pageToSet;

        if (StringUtil.hasText(this.secondPageKey) && (pageToSet = this.getObjectId(this.secondPageKey, -1)) >=
                0) this.getDocument().getThemeHolder().secondPageNumber = pageToSet;
    }

    private void attachGroupShape(SparseArray<ShapeBase> subshapes, int index)
    {
        if (this.textBoxes.size() <= index) return;

        // Binds the sub-shape collection to the root shape which contains a text box.
        Shape root = (Shape)this.textBoxes.get(index);
        SchemaUtil.bindSubShapes(root, subshapes, this.getDocument());
    }

    /// <summary>
    /// Gets an interned instance of the specified byte array.
    /// </summary>
    /// <param name="imageData">The byte array to intern.</param>
    /// <returns>Interned byte array.</returns>
    final byte[] internBytes(byte[] imageData)
    {
        // Is this array already interned?
        BlipUid imageDataId = CollectionUtil.computeUid(imageData);
        byte[] interned = CollectionUtil.getOrNull(this.byteCache, imageDataId);
        if (interned != null) return interned; // Yes, return interned instance.
        else
        {
            // No, intern and return it now.
            interned = imageData;
            CollectionUtil.putValue(this.byteCache, imageDataId, interned);
        }

        return interned;
    }

    final void enterNode(CompositeNode node)
    {
        this.currentNode.appendChildInternal(node);
        this.currentNode = node;
    }

    final void leaveNode(int nodeType) throws Exception
    {
        if (this.currentNode.getNodeType() != nodeType)
            throw new IllegalStateException(MessageFormatter.format("End of node is out of sync. Expected {0} but got {1}.", nodeType, this.currentNode.getNodeType()));

        if (this.currentNode.getNodeType() == 3) flushPendingNodes();

        this.currentNode = this.currentNode.getParentNode();
    }

    /**
     * Special method that adds the specified node to the document, falling back to a pending node list if necessary.
     *
     * @param node
     *            The node to add.
     */
    final void addNode(Node node) throws Exception
    {
        if (currentNode.canInsert(node))
        {
            appendNode(node);
            if (node.getStructureKind() != 6)
            {
                trackNode(node);
                getNodeWriter().setCurrentNode(node);
            }
        }
        else if (!tryAttachDisplaced(node))
        {
            // The node could not be attached to a displacing custom xml element, so keep it pending.
            CollectionUtil.addItem(pendingNodes, node);
        }
    }

    final void flushPendingNodes() throws Exception
    {
        if (this.pendingNodes.size() == 0) return;

        Paragraph targetPara = this.currentNode.getNodeType() == 8 ? (Paragraph)this.currentNode : (Paragraph)this.currentNode.getChild(8, -1, false);

        flushIntoParagraph(targetPara);
    }

    private void flushIntoParagraph(Paragraph paragraph) throws Exception
    {
        if (paragraph == null)
        {
            paragraph = new Paragraph(this.getDocument());
            this.currentNode.appendChild(paragraph);
        }

        for (Node pendingNode : this.pendingNodes)
        {
            markDisplacedNode(pendingNode);
            paragraph.appendChildInternal(pendingNode);
        }

        this.pendingNodes.clear();
    }

    private void markDisplacedNode(Node node)
    {
        DisplacementHolder displaceTracker = CollectionUtil.safeCast(node, DisplacementHolder.class);
        if (displaceTracker == null) return;

        if (this.contextTracker.hasPendingTags())
        {
            displaceTracker.setDisplacedByCustomXml(2);
            return;
        }
    }

    final void addParagraphNode(Node node)
    {
        CollectionUtil.addItem(this.paragraphNodes, node);
    }

    final void addStoryNode(Node node)
    {
        CollectionUtil.addItem(this.storyNodes, node);
    }

    final void flushParagraphNodes() throws Exception
    {
        Paragraph targetParagraph = CollectionUtil.safeCast(this.currentNode, Paragraph.class);

        if (targetParagraph == null) return;

        for (Node node : this.paragraphNodes)
            targetParagraph.appendChild(node);

        this.paragraphNodes.clear();
    }

    final void flushStoryNodes() throws Exception
    {
        if (this.storyNodes.size() == 0) return;

        Story story = CollectionUtil.safeCast(this.currentNode, Story.class);

        if (story == null) return;

        Paragraph storyLastPara = story.getLastParagraph();
        if (storyLastPara != null)
        {
            Paragraph firstPara = this.storyNodes.get(0).getNodeType() == 8 ? (Paragraph)this.storyNodes.get(0) : null;
            if (firstPara != null)
            {
                while (firstPara.hasChildNodes())
                    storyLastPara.appendChild(firstPara.getFirstChild());

                firstPara.getParaPr().copyTo(storyLastPara.getParaPr());
                firstPara.getBreakRunPr().copyTo(storyLastPara.getBreakRunPr());
                this.storyNodes.remove(0);
            }
        }
        for (Node node : this.storyNodes)
            story.appendChild(node);

        this.storyNodes.clear();
    }

    final void mergeHeaderFooter(Section section, HeaderFooter hf) throws Exception
    {
        HeaderFooter hdr = section.getHeadersFooters().getByHeaderFooterType(hf.getHeaderFooterType());
        if (hdr == null) insertNodeBefore(section, hf, section.getBody());
        else
        {
            hdr = section.getHeadersFooters().getByHeaderFooterType(hf.getHeaderFooterType());
            hdr.insertBefore(new Paragraph(hdr.getDocument()), hdr.getFirstParagraph());
            while (hf.hasChildNodes()) hdr.insertBefore(hf.getLastChild(), hdr.getFirstChild());
        }
    }

    final void appendNode(Node node) throws Exception
    {
        this.insertNodeAfter(this.currentNode, node, this.currentNode.getLastChild());
    }

    final void insertNodeBefore(CompositeNode parentNode, Node node, Node refNode) throws Exception
    {
        insertNodeAt(parentNode, node, refNode, false);
    }

    final void insertNodeAfter(CompositeNode parentNode, Node node, Node refNode) throws Exception
    {
        insertNodeAt(parentNode, node, refNode, true);
    }

    private void insertNodeAt(CompositeNode parentNode, Node node, Node refNode, boolean isAfter)
            throws Exception
    {
        // Append directly when the reference node is the last child.
        if (isAfter)
        {
            if (refNode == parentNode.getLastChild()) parentNode.appendChildInternal(node);
            else parentNode.insertAfter(node, refNode);
        }
        else parentNode.insertBefore(node, refNode);

        MarkerNode markerNode = CollectionUtil.safeCast(node, MarkerNode.class);
        if (markerNode != null)
        {
            PropertyCollection2 attributes = markerNode.getRunPr_IInline();
            this.pendingState.emitDeferred(attributes, node);
        }
    }

    /// <summary>
    /// This exposes general-purpose key/value store.
    /// </summary>
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int getObjectId(Object key, int defaultId)
    {
        Integer value = CollectionUtil.getOrDefault(this.objectIds, key, defaultId);
        return value;
    }

    @ReservedForInternalUse
    @Deprecated
    public final void putObjectId(Object key, int id)
    {
        this.objectIds.put(key, id);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public DocumentBase getDocument()
    {
        return this.document;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public abstract XmlReader getNodeWriter();

    @Override
    @ReservedForInternalUse
    @Deprecated
    public abstract String resolvePath(String url);

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void addLayoutShape(ShapeBase shape)
    {
        if (this.behindText) CollectionUtil.addItem(this.behindShapes, shape);
        else CollectionUtil.addItem(this.frontShapes, shape);
    }

    @Override
    public final void registerShape(String name, ShapeBase shape)
    {
        this.shapesByName.put(name, shape);
        CollectionUtil.addItem(this.allShapes, shape);
    }

    final void indexShape(ShapeBase shape)
    {
        if (shape == null) return;

        if (shape.getTextBoxLink().getKind() != 8) return;

        tika.words.Shape txtHolder = (Shape)shape;
        if (txtHolder.getTextBox() != null && txtHolder.getTopOffset() == 0) this.textBoxes.put(this.textBoxes
                .size(), txtHolder);

        if (shape.getLeftOffset() > 0) this.shapesByIndex.set(shape.getLeftOffset(), shape);

        if (shape.getTopOffset() > 0)
        {
            if (!this.shapeGroups.containsKey(shape.getTopOffset())) this.shapeGroups.put(shape.getTopOffset(), new SparseArray<ShapeBase>());

            SparseArray<ShapeBase> subshapes = CollectionUtil.getOrNull(this.shapeGroups, shape.getTopOffset());
            subshapes.set(shape.getDepthIndex(), shape);
        }
    }

    @Override
    public final ShapeBase getShapeByName(String name)
    {
        return CollectionUtil.getOrNull(this.shapesByName, name);
    }

    @Override
    public final void registerNamedStyle(String styleName, PropertySource format)
    {
        if (StringUtil.hasText(styleName)) this.namedStyles.put(styleName, format);
    }

    @Override
    public final PropertySource getNamedStyle(String styleName)
    {
        styleName = styleName.startsWith("#") ? styleName.substring(1) : styleName;
        if (StringUtil.hasText(styleName) && this.namedStyles.containsKey(styleName)) return this.namedStyles
                .get(styleName);
        else return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public abstract void buildDocument() throws Exception;

    abstract boolean isInBody();

    /// <summary>
    /// True when in a footnote.
    /// </summary>
    abstract boolean isInFootnote();

    abstract Footnote getFootnote(int type, int id);

    abstract void addComment(Comment comment);

    abstract Comment getComment(int id);

    /// <summary>
    /// True when in a comment.
    /// </summary>
    abstract boolean isInComment();

    /// <summary>
    /// The current node.
    /// </summary>
    final CompositeNode getCurrentNode()
    {
        return currentNode;
    }

    final void setCurrentNode(CompositeNode node)
    {
        this.currentNode = node;
    }

    final void setBehindText(boolean value)
    {
        this.behindText = value;
    }

    final Map<Integer, String> getStringValues()
    {
        return this.stringValues;
    }

    final Map<Integer, ListDefinition> getListTemplates()
    {
        return listTemplates;
    }

    @Override
    public final boolean getTrackingEnabled()
    {
        return this.trackingEnabled;
    }

    @Override
    public final void setTrackingEnabled(boolean value)
    {
        this.trackingEnabled = value;
    }

    final void reportWarning(int flags, int source, String message)
    {
        if (this.loadOptions.getWarningCallback() != null) this.loadOptions.getWarningCallback().warning(new WarningInfo(flags, source, message));
    }

    final void reportWarningText(String message)
    {
        this.reportWarning(16777216, 14, message);
    }

    final void addStructuredTag(StructuredDocumentTag sdt)
    {
        // enter top level SDT
        if (sdt.getLevel() == 1) this.enterNode(sdt);

        this.contextTracker.addPendingTag(sdt);
    }

    final void trackNode(Node node)
    {
        this.contextTracker.flushPendingTags(node);
    }

    final void endStructuredTag(StructuredDocumentTag sdt, Node node) throws Exception
    {
        if (sdt.getLevel() == 1) leaveNode(sdt.getNodeType());

        this.contextTracker.endTag(sdt, node);

        // inner SDT
        if (sdt.getLevel() != 1)
        {
            //Check to see if any nodes were being displaced but were waiting for an SDT to end.
            moveDisplacedNodes(sdt);
        }
    }

    private void moveDisplacedNodes(StructuredDocumentTag sdt) throws Exception
    {
        ArrayList<Node> partNodes = new ArrayList<Node>();

        for (int i = 0; i < this.pendingNodes.size(); i++)
        {
            Node pendingNode = this.pendingNodes.get(i);
            DisplacementHolder displacedNode = CollectionUtil.safeCast(pendingNode, DisplacementHolder.class);
            if (displacedNode == null) continue;

            if (displacedNode.getDisplacedByCustomXml() == 0) CollectionUtil
                    .addItem(partNodes, pendingNode);
        }

        if (partNodes.size() == 0) return;

        CompositeNode targetNode = findParentComposite(sdt);
        if (targetNode == null) return;

        for (Node node : partNodes)
        {
            targetNode.appendChild(node);
            this.pendingNodes.remove(node);
        }
    }

    private CompositeNode findParentComposite(LevelAware target)
    {
        ArrayList<Node> commonRange = this.contextTracker.getCommonRange(target);
        CompositeNode targetNode = null;
        for (int i = commonRange.size() - 1; i >= 0; i--)
        {
            if (!commonRange.get(i).isComposite()) continue;
            targetNode = (CompositeNode)commonRange.get(i);
            while (targetNode != null && targetNode.getNodeType() !=
                    8) targetNode = targetNode.getLastSignificantContainer();
            break;
        }
        return targetNode;
    }

    private boolean tryAttachDisplaced(Node node) throws Exception
    {
        DisplacementHolder displacedNode = CollectionUtil.safeCast(node, DisplacementHolder.class);
        if (displacedNode == null || displacedNode.getDisplacedByCustomXml() != 1 || this.contextTracker.hasPendingTags()) return false;

        boolean nodeInsideSdt = this.currentNode.getLastChild() != null
            && this.currentNode.getLastChild() == this.contextTracker.peekOpenNode();
        if (!nodeInsideSdt) return false;

        CompositeNode targetNode = findParentComposite(this.contextTracker.peekOpenTag());
        if (targetNode == null) return false;

        targetNode.appendChild(node);
        displacedNode.setDisplacedByCustomXml(2);
        return true;
    }

    final void flushContext() throws Exception
    {
        this.contextTracker.insertMarkup();
    }

    final void finishSection(boolean finishDocument) throws Exception
    {
        // We're at the end of section, process section layout state as needed.
        sectionFinalizer.parseSectionProperties(this, sectionState);
        if (finishDocument) finished = true;
    }

    final void visitWithNode(CompositeNode node) throws Exception
    {
        flushPendingNodes();

        CompositeNode oldCurr = currentNode;
        this.currentNode = node;
        nodeVisitor.onStart(this);
        flushPendingNodes();
        this.currentNode = oldCurr;
    }

    final void startNewSection() throws Exception
    {
        // Close the current body.
        leaveNode(3);
        // Close the current section.
        leaveNode(2);

        // Start a new section with an empty body.
        enterNode(new Section(this.getDocument()));
        enterNode(new Body(this.getDocument()));
    }

    final void applyTableDefaults(Table table)
    {
        if (table.getStyleId() != 11) return;

        // No style and document has missing table styles, thus we apply basic defaults.
        if (this.getDocument().getStyles().containsIdentifier(105)) return;

        for (Object row : table.getRows())
        {
            int bestFit = 10;
            PropertyCollection layout = ((Row)row).getRowProps();
            layout.setIntAttr(4020, bestFit);
            layout.setIntAttr(4320, bestFit);
            layout.setIntAttr(4300, 0);
            layout.setIntAttr(4310, 0);
        }
    }

    protected final void ensureListDefinitions()
    {
        for (int i = 0; i < this.listIds.size(); i++)
        {
            int id = this.listIds.get(i);
            if (this.getDocument().getLists().getListByListId(id) == null) createListDefinition(id);
        }
    }

    private void createListDefinition(int listId)
    {
        List list = new List(this.getDocument(), listId);

        if (this.defaultList == null)
        {
            int nextListId = this.getDocument().getLists().getNextListId();
            int nextListTemplateId = nextListId;
            this.defaultList = new ListDefinition(this.getDocument(), nextListId, 2, nextListTemplateId);
            this.getDocument().getLists().addListDefinition(this.defaultList);

            configureListLevel(this.defaultList.getLevels().get(0), "\u0000.", 36, 720, -720);
            configureListLevel(this.defaultList.getLevels().get(1), "\u0001.", 72, 1440, -720);
            configureListLevel(this.defaultList.getLevels().get(2), "\u0002.", 108, 2160, -720);
            configureListLevel(this.defaultList.getLevels().get(3), "\u0003.", 144, 2880, -720);
            configureListLevel(this.defaultList.getLevels().get(4), "\u0004.", 180, 3600, -720);
            configureListLevel(this.defaultList.getLevels().get(5), "\u0005.", 216, 4320, -720);
            configureListLevel(this.defaultList.getLevels().get(6), "\u0006.", 252, 5040, -720);
            configureListLevel(this.defaultList.getLevels().get(7), "\u0007.", 288, 5760, -720);
            configureListLevel(this.defaultList.getLevels().get(8), "\b.", 324, 6480, -720);
        }
        else initListLevels(list);

        list.setDefinitionId(this.defaultList.getDefinitionId());
        this.getDocument().getLists().addList(list);
    }

    private static void configureListLevel(ListLevel level, String numberFmt, int tabPos, int indent, int hanging)
    {
        level.setNumberStyle(0);
        level.setNumberFormat(numberFmt);

        TabStopCollection tabs = new TabStopCollection();
        tabs.add(new TabStop(tabPos * 20, 6, 0));
        level.getParaPr().setTabStops(tabs);
        level.getParaPr().setLeftIndent(indent);
        level.getParaPr().setFirstLineIndent(hanging);
    }

    private static void initListLevels(List list)
    {
        for (int i = 0; i < 9; i++)
        {
            ListLevelFormat listLevel = new ListLevelFormat(list.getDocument(), i);
            listLevel.customStart = true;
            list.getLevelFormats().add(listLevel);
        }
    }

    final void recordInheritedStyles(Run run)
    {
        int[] attrs = { 60, 120 };

        for (int i = 0; i < attrs.length; i++)
        {
            int attr = attrs[i];
            StyleCollection styles = run.getDocument().getStyles();

            if (run.getRunPr().containsIdentifier(attr)) continue;

            Paragraph para = run.getParentParagraph();
            if (para == null) continue;

            Style paraStyle = styles.getByIndex(para.getParaPr().getStyleId(), false);
            if (paraStyle == null) continue;

            Object cs = paraStyle.getRunAttr(attr, false);
            if (cs == null) continue;

            boolean inTable = false;
            Table table = para.getParentTable();
            if (table != null) inTable = table.getStyleId() != 11;

            if (inTable)
            {
                // Inside a styled table only the paragraph style is recorded.
                this.pendingStyleIds.add(paraStyle.getStyleId());
            }
            else
            {
                Style runStyle = styles.getByIndex(run.getRunPr().getStyleId(), false);
                if (runStyle == null) continue;

                Object rs = runStyle.getRunAttr(attr, false);
                if (rs == null) continue;

                this.pendingStyleIds.add(paraStyle.getStyleId());
                this.pendingStyleIds.add(runStyle.getStyleId());
            }
        }
    }

    protected final void applyRecordedStyles()
    {
        int[] attrs = { 60, 120 };
        // Update the inherited styles with the recorded, new attributes.
        for (int i = 0; i < attrs.length; i++)
        {
            int attr = attrs[i];
            for (Integer styleId : this.pendingStyleIds)
            {
                Style style = this.getDocument().getStyles().getByIndex(styleId, false);
                normalizeStyleAttr(style, attr);

                Style baseStyle = style.getBaseStyle();
                if (baseStyle != null) normalizeStyleAttr(baseStyle, attr);
            }
        }
    }

    private static void normalizeStyleAttr(Style style, int attrId)
    {
        FieldCodes attr = (FieldCodes)style.getRunPr().get(attrId);
        if (attr == FieldCodes.EMPTY_VALUE || attr == FieldCodes.FALSE)
        {
            FieldCodes inherited = (FieldCodes)style.fetchInheritedRunAttr(attrId);
            FieldCodes newValue = attr == inherited ? FieldCodes.INHERITED : FieldCodes.INHERITED_NEGATED;
            style.getRunPr().setAttr(attrId, newValue);
        }
    }

    final boolean getKeepLayout()
    {
        return this.keepLayout;
    }

    final void setKeepLayout(boolean value)
    {
        this.keepLayout = value;
    }

    final LoadOptions getLoadOptions()
    {
        return this.loadOptions;
    }

    final CompatibilitySettings getImporter()
    {
        return this.importer;
    }

    final ListRebuilder getCurrentContext()
    {
        return this.contextTracker.getTopLevelTags();
    }

    public final TextEncoding getLayoutInfo()
    {
        return this.layoutInfo;
    }

    public final void setLayoutInfo(TextEncoding value)
    {
        this.layoutInfo = value;
    }

    final RevisionContainer getCursorState()
    {
        return this.cursorState;
    }

    final void setCursorState(RevisionContainer value)
    {
        this.cursorState = value;
    }

    abstract boolean isInFrame();

    final boolean getFinished()
    {
        return this.finished;
    }

    final SectionProperties getDocumentState()
    {
        return this.documentState;
    }

    final HashMap<Integer, FillState> getNumberingMap()
    {
        return this.numberingMap;
    }

    ArrayList<Integer> listIds = new ArrayList<Integer>();
    ArrayList<Table> tables = new ArrayList<Table>();
    HashMap<String, Geometry2> pendingLinks = new HashMap<String, Geometry2>();
    // Holds document state.
    private SectionProperties documentState = new SectionProperties();

    // Holds section state.
    SectionProperties sectionState = new SectionProperties();
    FrameProperties tableStyles = new FrameProperties();
    // These two hold currently parsed paragraph and run properties.
    PropertyCollection paragraphProps = new PropertyCollection();
    PropertyCollection2 runProps = new PropertyCollection2();
    FloatArrayMap<CountFlagPair> pendingEntries = new FloatArrayMap<CountFlagPair>();
    Style defaultStyle;

    FloatArrayMap<Paragraph> paragraphs = new FloatArrayMap<Paragraph>();

    private HashMap<Integer, FillState> numberingMap = new HashMap<Integer, FillState>();

    private UniqueSet<Integer> pendingStyleIds = new UniqueSet<Integer>();

    // page number keys
    String firstPageKey;
    String secondPageKey;

    private LoadOptions loadOptions;
    private DocumentBase document;
    private CompositeNode currentNode;
    private boolean behindText;
    private ArrayList<Node> pendingNodes = new ArrayList<Node>();
    private ArrayList<Node> paragraphNodes = new ArrayList<Node>();
    private ArrayList<Node> storyNodes = new ArrayList<Node>();
    private ArrayList<ShapeBase> behindShapes = new ArrayList<ShapeBase>();
    private ArrayList<ShapeBase> frontShapes = new ArrayList<ShapeBase>();
    private HashMap<String, ShapeBase> shapesByName = new HashMap<String, ShapeBase>();

    private ArrayList<ShapeBase> allShapes = new ArrayList<ShapeBase>();
    private FloatArrayMap<ShapeBase> shapesByIndex = new FloatArrayMap<ShapeBase>();
    private HashMap<Integer, SparseArray<ShapeBase>> shapeGroups = new HashMap<Integer, SparseArray<ShapeBase>>();
    private HashMap<Integer, Shape> textBoxes = new HashMap<Integer, Shape>();
    private HashMap<Object, Integer> objectIds = new HashMap<Object, Integer>();
    private HashMap<Integer, String> stringValues = new HashMap<Integer, String>();
    private HashMap<Integer, ListDefinition> listTemplates = new HashMap<Integer, ListDefinition>();
    private HashMap<BlipUid, byte[]> byteCache = new HashMap<BlipUid, byte[]>();
    private RangeMarkupBuilder contextTracker;
    private boolean keepLayout;
    private boolean trackingEnabled;
    private HashMap<String, PropertySource> namedStyles = new HashMap<String, PropertySource>();
    private CompatibilitySettings importer;
    private ElementVisitor nodeVisitor;
    private SectionPropertiesParser sectionFinalizer;
    private TextEncoding layoutInfo;
    private ListDefinition defaultList;
    private RevisionContainer cursorState;
    private boolean finished;
}
