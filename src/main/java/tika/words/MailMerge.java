package tika.words;

import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataSet;
import gti.cn.tika.words.net.System.Data.DataTable;
import gti.cn.tika.words.net.System.Data.DataView;
import gti.cn.tika.words.net.System.Data.IDataReader;
import gti.cn.tika.words.ref.Ref;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Executes mail merge on the document.</p>
 */
public class MailMerge {
    /// <summary>
    /// Executes mail merge on the document and fills mail merge fields
    /// using data from the current record of the data reader.
    /// </summary>
    /// <param name="dataReader">Implementation of <see cref="IDataReader"/> interface.</param>
    public void execute(IDataReader dataReader) throws Exception {
        if (dataReader == null)
            throw new NullPointerException("dataReader");

        mergeDataSource(new DataReaderSource(dataReader, ""));
    }

    /// <summary>
    /// Executes mail merge on the document and fills the mail merge fields with
    /// a single record from the <see cref="DataView"/>.
    /// </summary>
     public void execute(DataView dataView) throws Exception {
        if (dataView == null)
            throw new NullPointerException("dataView");
        mergeDataSource(new DataViewSource(this, dataView));
    }

    /// <summary>
    /// Executes mail merge on the document and fills the mail merge fields with
    /// a single <see cref="DataRow"/>.
    /// </summary>
     public void execute(DataRow row) throws Exception {
        if (row == null)
            throw new NullPointerException("row");
        mergeDataSource(new DataRowSource(this, row));
    }

    /// <summary>
    /// Executes mail merge on the document and fills the mail merge fields with values from the
    /// specified <see cref="DataTable"/>.
    /// </summary>
     public void execute(DataTable table) throws Exception {
        if (table == null)
            throw new NullPointerException("table");
        mergeDataSource(new DataTableSource(this, table));
    }

    /// <summary>
    /// Executes mail merge on the document and fills mail merge fields
    /// using data from the given data source.
    /// </summary>
     public void execute(IMailMergeDataSource dataSource) throws Exception {
        mergeDataSource(MailMergeDataSourceAdapter.wrap(dataSource));
    }

    /// <summary>
    /// Executes mail merge on the document and fills the mail merge fields.
    /// </summary>
    /// <param name="fieldNames"><c>String</c> array containing the names</param>
    /// <param name="values">Values for the fields, in the order of the names.</param>
     public void execute(String[] fieldNames, Object[] values) throws Exception {
        mergeDataSource(new ArrayDataSource(this, fieldNames, values));
    }

    /// <summary>
    /// Merges the whole document with a single data source, without regions.
    /// </summary>
     private void mergeDataSource(TableReader3 dataSource) throws Exception {
        if (dataSource == null)
            throw new NullPointerException("dataSource");
        // The update scope is disposed in finally, so it is closed even when prepareMerge or the
        // merge throws.
        DocumentUpdateScope updateScope = new DocumentUpdateScope(document);
        try {
            // false clears inRegionMerge, so shouldRemoveEmptyRegion returns false for the whole
            // of this merge and no region is removed as empty.
            prepareMerge(false);
            // This is a no-op by default, because the constructor sets retainFirstSectionStart to
            // true.
            resetFirstSectionStart();
            // The whole document is merged as one region with the single data source.
            MailMergeRegion region = new MailMergeRegion(document);
            // A merge result of zero leaves the document with its minimal structure.
            if (region.executeMerge(dataSource, emptyDataSources, false) == 0)
                document.ensureMinimum();
            // finishMerge runs only on success. After an exception, merging stays true and
            // tagState stays set until the next prepareMerge replaces it.
            finishMerge();
        }
        finally {
            updateScope.dispose();
        }
    }

    /// <summary>
    /// Changes a section start of 0 or 1 of the first section to 2, unless the first section start is retained.
    /// </summary>
     private void resetFirstSectionStart() {
        // Only section start values 0 and 1 become 2. Any other value, or a document without
        // sections, is left as it is.
        if (getRetainFirstSectionStart())
            return;
        Section firstSection;
        if ((firstSection = document.getFirstSection()) == null)
            return;
        switch (firstSection.getPageSetup().getSectionStart()) {
            case 0:
            case 1:
                firstSection.getPageSetup().setSectionStart(2);
                break;
            default:
                break;
        }
    }

    /// <summary>
    /// Differs from <see cref="execute(IMailMergeDataSource)"/> in that it uses region mail merge.
    /// </summary>
     private void mergeRegionsFromSource(TableReader3 dataSource) throws Exception {
        if (dataSource == null)
            throw new NullPointerException("dataSource");
        DocumentUpdateScope updateScope = new DocumentUpdateScope(document);
        try {
            // true lets shouldRemoveEmptyRegion remove regions when cleanup bit 2 is set.
            prepareMerge(true);
            MailMergeRegionList regions = MailMergeRegionBuilder.build(document);
            if (getMergeDuplicateRegions()) {
                // From here on, the rest of the method sees only the wrapper built from the
                // regions.
                dataSource = MailMergeRegionDataSource.create(dataSource, this, regions);
            }
            // Either merge the whole document, or region by region.
            if (getMergeWholeDocument()) {
                // Whole-document merge ignores region names. The duplicate-regions setting is
                // passed on to the cursor instead.
                WordArtFlatPath ms = new WordArtFlatPath(document);
                ms.executeMerge(new FilteredTableCursor(dataSource, getMergeDuplicateRegions()), emptyDataSources, true);
            }
            else {
                // This tracks whether a region with a matching name has already consumed the
                // source. The first match reads the source without a reset.
                boolean dataUsed = false;

                // Merge only the regions whose name matches the table name of the data source.
                for (MailMergeRegion region : regions) {
                    MailMergeRegion r;
                    // Regions without bounds are skipped: they are neither merged nor removed.
                    if (!(r = region).hasBounds())
                        continue;

                    if (StringUtil.namesEqual(r.getName(), dataSource.getTableName())) {
                        if (dataUsed) {
                            if (getMergeDuplicateRegions()) {
                                // Each later matching region gets the source rewound before its
                                // merge, so it sees the rows from the start.
                                dataSource.reset();
                                r.executeMerge(dataSource, emptyDataSources, true);
                            }
                            else {
                                // Without duplicate merging, later regions with the same name are
                                // removed only when cleanup allows it. Otherwise they are left
                                // untouched.
                                removeRegionIfNeeded(r);
                            }
                        }
                        else {
                            r.executeMerge(dataSource, emptyDataSources, true);
                            dataUsed = true;
                        }
                    }
                    else {
                        // If there is no data source for this region then either remove it if the corresponding option is set,
                        // or leave it as is otherwise.
                        removeRegionIfNeeded(r);
                    }
                }
            }
            finishMerge();
        }
        finally {
            updateScope.dispose();
        }
    }

    /// <summary>
    /// Executes mail merge on the document and fills only mail merge regions.
    /// </summary>
    /// <param name="dataSourceRoot">Implementation of <see cref="IMailMergeDataSourceRoot"/> interface.</param>
     public void executeWithRegions(IMailMergeDataSourceRoot dataSourceRoot) throws Exception {
        mergeDataSourceRoot(MailMergeDataSourceRootAdapter.wrap(dataSourceRoot));
    }

    private void mergeDataSourceRoot(TableProvider dataSourceRoot) throws Exception {
        if (dataSourceRoot == null)
            throw new NullPointerException("dataSourceRoot");
        DocumentUpdateScope updateScope = new DocumentUpdateScope(document);
        try {
            prepareMerge(true);

            if (getMergeWholeDocument()) {
                WordArtFlatPath ms = new WordArtFlatPath(document);
                // One cursor over the whole root serves every region, so no per-region lookup
                // happens.
                ms.executeMerge(new DirectTableCursor(dataSourceRoot), emptyDataSources, true);
            }
            else {
                // Each region looks up its own source by name. Unlike mergeRegionsFromSource,
                // regions without bounds are not skipped here.
                for (MailMergeRegion region : MailMergeRegionBuilder.build(document)) {
                    MailMergeRegion r;
                    TableReader3 dataSource;
                    if ((dataSource = dataSourceRoot.getDataSource((r = region).getName())) != null)
                        r.executeMerge(dataSource, emptyDataSources, true);
                    else
                        // If there is no data source for this region then either remove it if the corresponding option is set,
                        // or leave it as is otherwise.
                        removeRegionIfNeeded(r);
                }
            }

            finishMerge();
        }
        finally {
            updateScope.dispose();
        }
    }

    /// <summary>
    /// Removes the region from the document if <see cref="getCleanupOptions()"/> allows it.
    /// </summary>
    private void removeRegionIfNeeded(MailMergeRegion region) throws Exception {
        // Removal needs both a region merge in progress and cleanup bit 2. With the default
        // options of 0, regions are never removed.
        if (shouldRemoveEmptyRegion())
            region.remove();
    }

    /// <summary>
    /// Executes mail merge on the document and fills only mail merge regions using data from all tables in the <see cref="DataSet"/>.
    /// </summary>
     public void executeWithRegions(DataSet dataSet) throws Exception {
        if (dataSet == null)
            throw new NullPointerException("dataSet");
        mergeDataSourceRoot(new DataSetSource(this, dataSet));
    }

    /// <summary>
    /// Executes mail merge on the document and fills only mail merge regions.
    /// </summary>
    /// <param name="dataSource">Implementation of <see cref="IMailMergeDataSource"/> interface.</param>
     public void executeWithRegions(IMailMergeDataSource dataSource) throws Exception {
        mergeRegionsFromSource(MailMergeDataSourceAdapter.wrap(dataSource));
    }

    /// <summary>
    /// Executes mail merge on the document and fills only mail merge regions.
    /// </summary>
    /// <param name="dataTable">This table will be used to initialize the data source.</param>
     public void executeWithRegions(DataTable dataTable) throws Exception {
        if (dataTable == null)
            throw new NullPointerException("dataTable");
        mergeRegionsFromSource(new DataTableSource(this, dataTable));
    }

    /// <summary>
    /// Executes mail merge on the document and fills only mail merge regions for a given <see cref="IDataReader"/>.
    /// </summary>
    /// <param name="dataReader">Implementation of <see cref="IDataReader"/> interface.</param>
    /// <param name="tableName">The name for the data source.</param>
     public void executeWithRegions(IDataReader dataReader, String tableName) throws Exception {
        if (dataReader == null)
            throw new NullPointerException("dataReader");
        mergeRegionsFromSource(new DataReaderSource(dataReader, tableName));
    }

    /// <summary>
    /// Executes mail merge on the document and fills only mail merge regions for a given <see cref="DataView"/>.
    /// </summary>
    /// <param name="dataView"><see cref="DataView"/> object used as a data source.</param>
     public void executeWithRegions(DataView dataView) throws Exception {
        if (dataView == null)
            throw new NullPointerException("dataView");
        mergeRegionsFromSource(new DataViewSource(this, dataView));
    }

    /// <summary>
    /// Gets the list of merge fields included in the document.
    /// </summary>
     public String[] getFieldNames() throws Exception {
        // Get all Field objects from the document
        ArrayList allFields = FieldVisitorBase.collectFields(document);
        // Names are not deduplicated. Each field occurrence adds one entry, and the scan below may
        // add further entries for the same names.
        ArrayList outFieldNames = new ArrayList();
        for (Field field : (ArrayList<Field>)allFields) {
            Field testField;
            // If the field is not a merge field then check whether it is a merge field source
            FieldMergeField mergeField;
            // Merge fields give "prefix:name", while merge field sources add their own names as
            // they are.
            if ((mergeField = CollectionUtil.asType((testField = field), FieldMergeField.class)) != null) {
                // Add the field name to the list.
                CollectionUtil.add(outFieldNames, buildFieldName(mergeField.getPrefix(), mergeField.getFieldNameNoPrefix()));
            }
            else {
                MergeFieldSource mergeFieldSource;
                if ((mergeFieldSource = CollectionUtil.asType(testField, MergeFieldSource.class)) != null) {
                    // Add the merge field source names to the list.
                    CollectionUtil.addAll(outFieldNames, mergeFieldSource.getFieldNames());
                }
            }
        }

        // Get all Merge Fields if we need to include non-merge fields too
        if (getUseNonMergeFields()) {
            // The scanned fields use getFieldName rather than getFieldNameNoPrefix.
            for (MergeField mergeField : FieldScanner.scanMergeFields(document)) {
                // Add the merge field name to the list.
                CollectionUtil.add(outFieldNames, buildFieldName(mergeField.getPrefix(), mergeField.getFieldName()));
            }
        }

        String[] outFieldNamesArray = new String[outFieldNames.size()];
        CollectionUtil.copyTo(outFieldNames, outFieldNamesArray, 0);

        return outFieldNamesArray;
    }

    /// <summary>
    /// Gets the list of merge fields available in the specified mail merge region in the document.
    /// Only the first (outer) merge region is returned.
    /// </summary>
    /// <param name="regionName">The name of the merge region.</param>
     public String[] getFieldNamesForRegion(String regionName) throws Exception {
        // Index 0 selects the first outer region with that name.
        return getFieldNamesForRegion(regionName, 0);
    }

    /// <summary>
    /// Returns the names of all the mail merge fields in the mail merge region associated with the specified table.
    /// </summary>
    /// <param name="regionName">The name of the merge region.</param>
    /// <param name="regionIndex">The sequence number in case the document contains more than one outer region with the same name.</param>
     public String[] getFieldNamesForRegion(String regionName, int regionIndex) throws Exception {
        // Traverse all regions (excluding inner ones) looking for the searched one.
        MailMergeRegionInfo mainRegion = getRegionsHierarchy();
        ArrayList<Field> regionFields = null;
        int index = -1;
        // Only top-level regions are searched. A nested region with the same name is neither
        // counted nor returned.
        for (MailMergeRegionInfo currentRegion : mainRegion.getRegions()) {
            MailMergeRegionInfo r;
            if (StringUtil.namesEqual((r = currentRegion).getName(), regionName)) {
                // index starts at -1, so the first region with a matching name becomes 0.
                // regionIndex counts only the regions with that name.
                if (++index == regionIndex) {
                    // We found the right region, so get all fields inside it
                    regionFields = new ArrayList();
                    // getFields holds only the fields placed directly in this region. Fields of
                    // nested regions are kept on those regions in getRegionsHierarchy.
                    for (Field field : r.getFields()) {
                        CollectionUtil.add(regionFields, field);
                    }

                    break;
                }
            }
        }

        // When no region matches, or regionIndex is past the last match, the result is an empty
        // array rather than null.
        String[] outFieldNames = new String[0];
        // Process the list of fields to get only the field names and add them to the output array.
        if (regionFields != null) {
            ArrayList fieldNamesTemp = new ArrayList();
            for (Field field : (ArrayList<Field>)regionFields) {
                Field testField;
                FieldMergeField mergeField;
                if ((mergeField = CollectionUtil.asType((testField = field), FieldMergeField.class)) != null) {
                    // Add the field name to the list.
                    CollectionUtil.add(fieldNamesTemp, buildFieldName(mergeField.getPrefix(), mergeField.getFieldNameNoPrefix()));
                }
                else {
                    // Condition fields add their merge field name without a prefix.
                    ConditionField conditionalField;
                    if ((conditionalField = CollectionUtil.asType(testField, ConditionField.class)) != null) {
                        // Add the field name to the list.
                        CollectionUtil.add(fieldNamesTemp, conditionalField.getMergeFieldName());
                    }
                }
            }

            outFieldNames = new String[fieldNamesTemp.size()];
            CollectionUtil.copyTo(fieldNamesTemp, outFieldNames, 0);
        }

        return outFieldNames;
    }

    /// <summary>
    /// Returns the mail merge regions with the given <paramref name="regionName"/>.
    /// </summary>
    /// <param name="regionName">The name of the merge region.</param>
    /// <returns><c>ArrayList</c> containing regions which match <paramref name="regionName"/>.</returns>
     public ArrayList<MailMergeRegionInfo> getRegionsByName(String regionName) {
        ArrayList outRegions = new ArrayList();

        MailMergeRegionInfo mainRegion;
        // Building the hierarchy throws IllegalStateException on unbalanced or badly formed region
        // tags. A document without regions yields an empty list.
        if ((mainRegion = getRegionsHierarchy()).getRegions().size() > 0) {
            ArrayList regions;
            if ((regions = MailMerge.findRegionsByName(mainRegion.getRegions(), regionName)).size() > 0)
                // Select the regions whose name equals the parameter.
                CollectionUtil.addAll(outRegions, regions);
        }

        return outRegions;
    }

    /// <summary>
    /// Find one or more region objects that have matching name.
    /// </summary>
    private static ArrayList<MailMergeRegionInfo> findRegionsByName(ArrayList<MailMergeRegionInfo> regions, String regionName) {
        ArrayList outRegions = new ArrayList();
        for (MailMergeRegionInfo currentRegion : regions) {
            MailMergeRegionInfo r;
            // Names are matched with String.equals, and matches are collected depth-first with
            // each parent before its inner matches.
            if ((r = currentRegion).getName().equals(regionName))
                CollectionUtil.add(outRegions, r);

            if (r.getRegions().size() > 0) {
                // This region contains inner regions, so search them as well.
                ArrayList innerRegions;
                if ((innerRegions = MailMerge.findRegionsByName(r.getRegions(), regionName)).size() > 0)
                    CollectionUtil.addAll(outRegions, innerRegions);
            }
        }

        return outRegions;
    }

    /// <summary>
    /// Builds the hierarchy of mail merge regions.
    /// </summary>
     public MailMergeRegionInfo getRegionsHierarchy() {
        // Only fields of these type codes take part in building the hierarchy.
        int[] allowedFieldTypes = {6302, 59, 44, 75};
        ArrayList fields = FieldVisitorBase.collectFieldsOfTypes(document, true, allowedFieldTypes);

        int regionLevel = 0;
        // The root is level 0 and has no start field. Top-level regions become its children.
        MailMergeRegionInfo root = new MailMergeRegionInfo();
        root.setLevel(regionLevel);

        MailMergeRegionInfo regionInfo = root;
        MailMergeRegionInfo previousRegionInfo = null;

        // Fields are visited in document order. The open regions form a stack kept through the
        // parent links, with regionInfo at the top.
        for (Field field : (ArrayList<Field>)fields) {
            // 0: ordinary field, 1: region start, 2: region end.
            switch (MergeRegionTags.getTagKind(field)) {
                case 0:
                    regionInfo.getFields().add(field);

                    break;
                case 1: {
                    // A start tag must be a FieldMergeField. Any other field type fails this cast.
                    previousRegionInfo = new MailMergeRegionInfo((FieldMergeField) field);
                    previousRegionInfo.setParentRegion(regionInfo);
                    regionInfo.getRegions().add(previousRegionInfo);
                    regionInfo = previousRegionInfo;
                    regionInfo.setLevel(++regionLevel);
                    break;
                }
                case 2: {
                    // The level is decremented before the check, so an end tag outside any region
                    // gives -1 and throws.
                    regionLevel--;

                    if (regionLevel < 0)
                        throw new IllegalStateException("Misplaced mail merge region end mark!");

                    FieldMergeField endField = (FieldMergeField) field;
                    // The end name must equal the current region's start name without prefix. For
                    // example, start A closed by end B throws an error naming A.
                    if (previousRegionInfo != null && endField.getFieldNameNoPrefix()
                            .equals(regionInfo.getStartField().getFieldNameNoPrefix())) {
                        // The end field is not added to the collection of fields; it is stored as the region's end.
                        regionInfo.setEndField(endField);
                        // The parent becomes current again, so the fields that follow go to the
                        // enclosing region.
                        regionInfo = regionInfo.getParentRegion();
                    } else {
                        String message = MessageFormatter.format("Mail merge region '{0}' is badly formed!",
                                regionInfo.getStartField().getFieldNameNoPrefix());
                        throw new IllegalStateException(message);
                    }

                    break;
                }
                default:
                    // Any tag kind other than 0, 1 or 2 is rejected.
                    throw new IllegalArgumentException();
            }
        }

        // Check whether all the regions were closed.
        if (regionLevel > 0)
            throw new IllegalStateException("Non-closed mail merge region(s)!");

        return root;
    }

    /// <summary>
    /// Builds full name of the field.
    /// </summary>
    private static String buildFieldName(String prefix, String fieldName) {
        // For example, prefix "Image" and name "Photo" give "Image:Photo". A prefix without text
        // gives the bare name.
        return StringUtil.hasText(prefix) ? MessageFormatter.format("{0}:{1}", prefix, fieldName) : fieldName;
    }


    /// <summary>
    /// Deletes all mail merge fields from the document leaving all other fields such as hyperlinks intact.
    /// </summary>
     public void deleteFields() throws Exception {
        // The removal runs inside an update scope that is disposed in finally, like the merge
        // methods.
        DocumentUpdateScope updateScope = new DocumentUpdateScope(document);
        try {
            FieldUpdater.removeNodeTypes(document, 59, 41);
        }
        finally {
            updateScope.dispose();
        }
    }

    /// <summary>
    /// Prepares the mail merge for executing.
    /// </summary>
     private void prepareMerge(boolean regionsMerge) throws Exception {
        // shouldRemoveEmptyRegion reads this flag.
        inRegionMerge = regionsMerge;
        // While merging is true, isCleanupAllowed depends on cleanup bit 4.
        merging = true;

        // If enabled, store field tags in order to restore them later.
        if (getUseNonMergeFields()) {
            // Scan the document for special mail merge fields
            ArrayList fields = FieldScanner.scan(document);

            // Register the fields so that unused tags can be restored after the merge.
            if (getPreserveUnusedTags()) {
                // The filter is added only when both flags are set. finishMerge tests the same
                // pair before removing it, which keeps add and remove balanced, provided neither
                // flag changes during the merge.
                unusedTagsHandler.registerFields(fields);
                tagRestorer.addFilter(unusedTagsHandler);
            }

            // Notify the user that mail merge has replaced the field tags
            notifyTagsReplaced();
        }

        // nodeTracker was added as a tagRestorer filter in the constructor. mapNode uses it to key
        // replacements, and finishMerge clears it.
        nodeTracker.collectStartNodes(document);
        // A new registry is made per merge. finishMerge nulls it, so getTagState returns null
        // outside a merge.
        tagState = new BookmarkRegistry(document);
    }

     private void finishMerge() throws Exception {
        // Clear the current mail merge data
        document.getMailMergeSettings().clear();

        // Replacements live for one merge only. putReplacement recreates the map when it is next
        // needed.
        nodeReplacements = null;

        // The node tracker is not needed any more
        nodeTracker.clear();

        // Restore the mail merge fields
        if (getUseNonMergeFields() && getPreserveUnusedTags()) {
            unusedTagsHandler.restoreFieldTags();
            tagRestorer.removeFilter(unusedTagsHandler);
        }

        // Mail merge is complete at this point
        merging = false;

        // Requires a preceding prepareMerge, because tagState is null before the first merge and
        // after a finish.
        tagState.clear();
        tagState = null;

        document.getThemeHolder().revision = 0;

        // Mark every list to restart at each section
        for (ListDefinition list : document.getLists().getListDefinitions()) {
            list.isRestartAtEachSection(true);
        }
    }

    
    
    
      /**
       * Defaults: cleanup options 0 means no cleanup bits are set, so no empty-region removal
       * happens and isCleanupAllowed is true.
       */
      MailMerge(Document document) {
        trimWhitespaces = true;
        setCleanupOptions(0);
        cleanupParagraphsWithPunctuationMarks = true;
        useWholeParagraphAsRegion = true;
        retainFirstSectionStart = true;

        this.document = document;

        // nodeTracker stays a filter for the object's whole lifetime, whereas unusedTagsHandler is
        // added and removed per merge.
        tagRestorer.addFilter(nodeTracker);

        unusedTagsHandler = new FieldTagRestorer(this.document);
    }

    /**
     * A tag must be non-null, must not be blank, must not contain reserved separators, and must
     * differ from its paired tag.
     */
    private static void validateRegionTag(String tag, String pairedTag) {
        CollectionUtil.checkArgumentNotNull(tag, "tag");

        if (StringUtil.isBlank(tag))
            throw new IllegalArgumentException("A mail merge region tag can not contain only whitespaces.\r\nParameter name: tag");
        if (FieldMergeField.hasSeparator2(tag))
            throw new IllegalArgumentException("A mail merge region tag can not contain reserved separating characters.\r\nParameter name: tag");
        if (StringUtil.stringsEqual(tag, pairedTag))
            throw new IllegalArgumentException("A mail merge region tag can not be equal to its pair.\r\nParameter name: tag");
    }

    public String getRegionStartTag() {
        return regionStartTag;
    }

    public void setRegionStartTag(String value) {
        // The value is checked against the current end tag. Swapping "TableStart" and "TableEnd"
        // by setting start to "TableEnd" first throws, so an intermediate value is needed.
        validateRegionTag(value, regionEndTag);

        regionStartTag = value;
    }

    private String regionStartTag = "TableStart";

    public String getRegionEndTag() {
        return regionEndTag;
    }

    public void setRegionEndTag(String value) {
        validateRegionTag(value, regionStartTag);

        regionEndTag = value;
    }

    private String regionEndTag = "TableEnd";

    /**
     * Outside a merge this is always true. During a merge, cleanup bit 4 disables cleanup.
     */
    final boolean isCleanupAllowed() {
        return !(merging && hasCleanupFlag4());
    }

    final boolean isMerging() {
        return merging;
    }

    final NodeCopyOptions getTagRestorer() {
        return tagRestorer;
    }

    /**
     * For example, options 6 has bit 2 set, so regions are removed during a region merge but never
     * during a plain merge.
     */
    final boolean shouldRemoveEmptyRegion() {
        return (inRegionMerge && (getCleanupOptions() & 2) == 2);
    }

    /**
     * Each hasCleanupFlagN tests one bit. With options 5, flags 1 and 4 are true and flags 8 and
     * 32 are false.
     */
    final boolean hasCleanupFlag1() {
        return (getCleanupOptions() & 1) == 1;
    }

    final boolean hasCleanupFlag4() {
        return (getCleanupOptions() & 4) == 4;
    }

    final boolean hasCleanupFlag32() {
        return (getCleanupOptions() & 0x20) == 32;
    }

    final boolean hasCleanupFlag8() {
        return (getCleanupOptions() & 8) == 8;
    }

    // Document state
    private boolean merging;

    //
    // Mail merge settings
    //
    public int getCleanupOptions() {
        return cleanupOptions;
    }

    /**
     * Any int is accepted. Bits not tested by the hasCleanupFlag methods have no effect here.
     */
    public void setCleanupOptions(int value) {
        cleanupOptions = value;
    }

    private int cleanupOptions;

    public boolean getCleanupParagraphsWithPunctuationMarks() {
        return cleanupParagraphsWithPunctuationMarks;
    }

    public void setCleanupParagraphsWithPunctuationMarks(boolean value) {
        cleanupParagraphsWithPunctuationMarks = value;
    }

    private boolean cleanupParagraphsWithPunctuationMarks;

    public boolean getUseNonMergeFields() {
        return useNonMergeFields;
    }

    public void setUseNonMergeFields(boolean value) {
        useNonMergeFields = value;
    }

    private boolean useNonMergeFields;

    public boolean getPreserveUnusedTags() {
        return preserveUnusedTags;
    }

    public void setPreserveUnusedTags(boolean value) {
        preserveUnusedTags = value;
    }

    private boolean preserveUnusedTags;

    public boolean getMergeDuplicateRegions() {
        return mergeDuplicateRegions;
    }

    public void setMergeDuplicateRegions(boolean value) {
        mergeDuplicateRegions = value;
    }

    private boolean mergeDuplicateRegions;

    public boolean getMergeWholeDocument() {
        return mergeWholeDocument;
    }

    public void setMergeWholeDocument(boolean value) {
        mergeWholeDocument = value;
    }

    private boolean mergeWholeDocument;

    public boolean getUseWholeParagraphAsRegion() {
        return useWholeParagraphAsRegion;
    }

    public void setUseWholeParagraphAsRegion(boolean value) {
        useWholeParagraphAsRegion = value;
    }

    private boolean useWholeParagraphAsRegion;

    public MappedDataFieldCollection getMappedDataFields() {
        // The collection is created lazily. getMappedFieldName reads the field directly, so
        // lookups never create it.
        if (mappedDataFields != null)
            return mappedDataFields;
        return mappedDataFields = new MappedDataFieldCollection();
    }

    private MappedDataFieldCollection mappedDataFields;

    public IFieldMergingCallback getFieldMergingCallback() {
        return fieldMergingCallback;
    }

    public void setFieldMergingCallback(IFieldMergingCallback value) {
        fieldMergingCallback = value;
    }

    private IFieldMergingCallback fieldMergingCallback;

    public IMailMergeCallback getMailMergeCallback() {
        return mailMergeCallback;
    }

    public void setMailMergeCallback(IMailMergeCallback value) {
        mailMergeCallback = value;
    }

    private IMailMergeCallback mailMergeCallback;

    public boolean getTrimWhitespaces() {
        return trimWhitespaces;
    }

    public void setTrimWhitespaces(boolean value) {
        trimWhitespaces = value;
    }

    private boolean trimWhitespaces;

    public boolean getUnconditionalMergeFieldsAndRegions() {
        return unconditionalMergeFieldsAndRegions;
    }

    public void setUnconditionalMergeFieldsAndRegions(boolean value) {
        unconditionalMergeFieldsAndRegions = value;
    }

    private boolean unconditionalMergeFieldsAndRegions;

    public boolean getRetainFirstSectionStart() {
        return retainFirstSectionStart;
    }

    public void setRetainFirstSectionStart(boolean value) {
        retainFirstSectionStart = value;
    }

    private boolean retainFirstSectionStart;

    //
    // Mail merge state kept across executions
    //
    private CompositeFilter tagRestorer = new CompositeFilter();
    private NodeMapping nodeTracker = new NodeMapping();
    private FieldTagRestorer unusedTagsHandler;
    private BookmarkRegistry tagState;

    //
    // Per-document state
    //
    private Document document;
    private HashMap<Node, String> nodeReplacements;
    private boolean inRegionMerge;

    /**
     * <p>Returns the mapped field name, or the given name if there is no mapping.</p>
     */
    final String getMappedFieldName(String name) {
        // With "Name" mapped to "FullName", the result is "FullName". An unmapped name, or one
        // mapped to null, is returned unchanged.
        if (mappedDataFields != null) {
            String mappedName;
            if ((mappedName = mappedDataFields.get(name)) != null)
                return mappedName;
        }
        return name;
    }

    final void invokeFieldMerging(FieldMergingArgs args) throws Exception {
        // The field state is refreshed after the callback returns, and only when a callback is
        // set.
        if (getFieldMergingCallback() != null) {
            getFieldMergingCallback().fieldMerging(args);

            FieldMergeField field;
            (field = args.getField()).getFieldState().refresh();
        }
    }

    final void invokeImageFieldMerging(ImageFieldMergingArgs args) throws Exception {
        if (getFieldMergingCallback() != null) {
            getFieldMergingCallback().imageFieldMerging(args);

            FieldMergeField field;
            (field = args.getField()).getFieldState().refresh();
        }
    }

    private void notifyTagsReplaced() {
        if (getMailMergeCallback() != null)
            getMailMergeCallback().tagsReplaced();
    }

    final boolean tryGetReplacement(Node mergeField, Ref<String> outValue) {
        // Cleared first, so a false result always leaves null.
        outValue.set(null);
        if (nodeReplacements == null)
            return false;

        Node node = mapNode(mergeField);
        // containsKey tells a stored null value apart from a missing entry, so a null replacement
        // still returns true.
        if (!nodeReplacements.containsKey(node))
            return false;

        outValue.set(nodeReplacements.get(node));
        return true;
    }

    final void putReplacement(Node mergeField, String value) {
        if (nodeReplacements == null)
            nodeReplacements = new HashMap<>();

        // Lookup and store both key on the mapped node, so a replacement stored for one node is
        // found for any node that maps to the same key.
        nodeReplacements.put(mapNode(mergeField), value);
    }
    private Node mapNode(Node node) {
        return nodeTracker.findMapped(node);
    }

    final Document getDocument() {
        return document;
    }

    final BookmarkRegistry getTagState() {
        return tagState;
    }

    /**
     * A shared zero-length array that is passed to every merge call.
     */
    private static TableReader3[] emptyDataSources = new TableReader3[0];
}
