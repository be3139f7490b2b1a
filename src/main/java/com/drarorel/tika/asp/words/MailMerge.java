package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;
import com.drarorel.tika.asp.words.net.System.Data.DataView;
import com.drarorel.tika.asp.words.net.System.Data.IDataReader;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
* Mail merge engine that allows you to populate
* fields and regions in the document using data from a data source.
*
* <p>You can hook up a callback with
* {@link #setFieldMergingCallback(IFieldMergingCallback)} to react
* before each field value is inserted into the mail merge field.</p>
*/
public class MailMerge {
    /**
     * New engines start with whitespace trimming on, no cleanup options, punctuation-only
     * paragraph cleanup on, whole paragraphs as regions and the first section start retained.
     */
    MailMerge(Document doc) {
        setTrimWhitespaces(true);
        setCleanupOptions(0);
        setCleanupParagraphsWithPunctuationMarks(true);
        setUseWholeParagraphAsRegion(true);
        setRetainFirstSectionStart(true);

        mDocument = doc;
        // The node resolver is the first visitor in the tag tracker. The tag preserver is added
        // only for the length of a merge, in beginMerge.
        mTagTracker.add(mNodeResolver);
        mTagPreserver = new FieldTagRestorer(mDocument);
    }

    /**
	* Executes mail merge over the entire document using a data source.
	* For executing mail merge into regions use one of the executeWithRegions overloads.
	*
	* @param dataSource The data source.
	*/
    public void execute(IMailMergeDataSource dataSource) throws Exception {
        DataSource reader = DataSourceAdapter.wrap(dataSource);
        mergeData(reader);
    }

    /**
     * Shared body of all the plain execute overloads. endMerge runs only when the merge completes,
     * while the update scope is disposed on every path.
     */
    private void mergeData(DataSource reader) throws Exception {
        if (reader == null) {
            throw new NullPointerException("dataSource");
        }

        DocumentScope scope = new DocumentScope(mDocument);
        try {
            beginMerge(false);
            adjustFirstSectionStart();

            MailMergeRegion region = new MailMergeRegion(mDocument);
            // A zero result from the region merge leads to ensureMinimum, so the document keeps
            // its minimal structure.
            if (region.merge(reader, emptyDataSources, false) == 0) {
                mDocument.ensureMinimum();
            }

            endMerge();
        } finally {
            scope.dispose();
        }
    }

    /**
     * Does nothing when the first section start is retained, which is the default, or when the
     * document has no sections. Section start values 0 and 1 become 2, and any other value is
     * kept.
     */
    private void adjustFirstSectionStart() {
        if (getRetainFirstSectionStart()) {
            return;
        }

        Section section = mDocument.getFirstSection();
        if (section == null) {
            return;
        }

        switch (section.getPageSetup().getSectionStart()) {
            case 0:
            case 1:
                section.getPageSetup().setSectionStart(2);
                break;
            default:
                break;
        }
    }

    /**
	* Executes mail merge over the entire document using two arrays - field names and field values.
	*
	* @param fieldNames An array of mail merge field names.
	* @param values     An array of values for each field name.
	*/
    public void execute(String[] fieldNames, Object[] values) throws Exception {
        DataSource reader = new NamedValueSource(this, fieldNames, values);
        mergeData(reader);
    }

    /**
	* Executes mail merge over the entire document using a DataTable.
	* For executing mail merge into regions use one of the executeWithRegions overloads.
	*
	* @param table The table containing data to be merged.
	*/
    public void execute(DataTable table) throws Exception {
        if (table == null) {
            throw new NullPointerException("table");
        }

        DataSource reader = new DataTableSource(this, table);
        mergeData(reader);
    }

    /**
	* Executes mail merge over the entire document using a data reader.
	*
	* @param dataReader The data reader to be merged.
	*/
    public void execute(IDataReader dataReader) throws Exception {
        if (dataReader == null) {
            throw new NullPointerException("dataReader");
        }

        DataSource reader = new DataReaderSource(dataReader, "");
        mergeData(reader);
    }

    /**
	* Executes mail merge over the entire document using a DataView.
	*
	* @param dataView The DataView to be merged.
	*/
    public void execute(DataView dataView) throws Exception {
        if (dataView == null) {
            throw new NullPointerException("dataView");
        }

        DataSource reader = new DataViewSource(this, dataView);
        mergeData(reader);
    }

    /**
	* Executes mail merge over the entire document using a DataRow.
	*
	* @param row The DataRow to be merged.
	*/
    public void execute(DataRow row) throws Exception {
        if (row == null) {
            throw new NullPointerException("row");
        }

        DataSource reader = new DataRowSource(this, row);
        mergeData(reader);
    }

    /**
	* Executes mail merge into the mail merge regions whose name matches
	* the table name of the data source.
	*
	* @param dataSource The data source.
	*/
    public void executeWithRegions(IMailMergeDataSource dataSource) throws Exception {
        DataSource reader = DataSourceAdapter.wrap(dataSource);
        mergeRegionData(reader);
    }

    /**
     * Shared body of the single-table executeWithRegions overloads. Region names are compared with
     * the table name without regard to case.
     */
    private void mergeRegionData(DataSource reader) throws Exception {
        if (reader == null) {
            throw new NullPointerException("dataSource");
        }

        DocumentScope scope = new DocumentScope(mDocument);
        try {
            beginMerge(true);

            MailMergeRegionList regions = MailMergeRegionBuilder.parseRegions(mDocument);
            // The reader is wrapped before the whole-document branch, so that branch also sees the
            // duplicate-region view.
            if (getMergeDuplicateRegions()) {
                reader = MailMergeDataView.create(reader, this, regions);
            }
            if (getMergeWholeDocument()) {
                DocumentPageRule rule = new DocumentPageRule(mDocument);
                DataSource tableLookup = new SingleTableCursor(reader, getMergeDuplicateRegions());
                rule.merge(tableLookup, emptyDataSources, true);
            } else {
            	boolean merged = false;
                // Regions that are not mergeable are skipped, so they are never merged or removed.
                // Of the matching regions only the first is merged, unless duplicates are allowed.
                // With duplicates allowed, the reader is reset before each later merge so that
                // every copy starts from the first row.
                for (MailMergeRegion region : regions) {
                	if (!region.isBounded()) {
                		continue;
					}

                    if (MessageFormatter.equalsIgnoreCase(region.getName(), reader.getTableName())) {
                        if (!merged) {
                            region.merge(reader, emptyDataSources, true);
                            merged = true;
                        } else if (getMergeDuplicateRegions()) {
                            reader.reset();
                            region.merge(reader, emptyDataSources, true);
                        } else {
                            removeUnmatchedRegion(region);
                        }
                    } else {
						removeUnmatchedRegion(region);
					}
                }
            }

            endMerge();
        } finally {
            scope.dispose();
        }
    }

    /**
	* Executes mail merge into mail merge regions using a root of data sources.
	* Each region is merged with the data source that the root returns for its name.
	*
	* @param dataSourceRoot The root of data sources.
	*/
    public void executeWithRegions(IMailMergeDataSourceRoot dataSourceRoot) throws Exception {
        TableSource rootReader = DataSourceRootAdapter.wrap(dataSourceRoot);
        mergeDataRoot(rootReader);
    }

    /**
     * Each region gets the table the source returns for its name. When that lookup gives null, the
     * region is handed to removeUnmatchedRegion.
     */
    private void mergeDataRoot(TableSource tableSource) throws Exception {
        if (tableSource == null) {
            throw new NullPointerException("dataSourceRoot");
        }

        DocumentScope scope = new DocumentScope(mDocument);
        try {
            beginMerge(true);

            if (getMergeWholeDocument()) {
                DocumentPageRule rule = new DocumentPageRule(mDocument);
                DataSource tableLookup = new TableLookupCursor(tableSource);
                rule.merge(tableLookup, emptyDataSources, true);
            } else {
                MailMergeRegionList regions = MailMergeRegionBuilder.parseRegions(mDocument);
                for (MailMergeRegion region : regions) {
                    DataSource reader = tableSource.getTable(region.getName());
                    if (reader != null) {
                        region.merge(reader, emptyDataSources, true);
                    } else {
                        removeUnmatchedRegion(region);
                    }
                }
            }

            endMerge();
        } finally {
            scope.dispose();
        }
    }

    /**
     * A region is removed only in regions mode with cleanup bit 2 set. Otherwise unmatched regions
     * stay in the document unchanged.
     */
    private void removeUnmatchedRegion(MailMergeRegion region) throws Exception {
        if (shouldRemoveUnmatchedRegion()) {
            region.remove();
        }
    }

    /**
	* Executes mail merge into mail merge regions using the tables of a DataSet.
	*
	* @param dataSet The DataSet to be merged.
	*/
    public void executeWithRegions(DataSet dataSet) throws Exception {
        if (dataSet == null) {
            throw new NullPointerException("dataSet");
        }

        TableSource rootReader = new DataSetSource(this, dataSet);
        mergeDataRoot(rootReader);
    }

    /**
	* Executes mail merge into the mail merge regions whose name matches the table name.
	*
	* @param dataTable The table containing data to be merged.
	*/
    public void executeWithRegions(DataTable dataTable) throws Exception {
        if (dataTable == null) {
            throw new NullPointerException("dataTable");
        }

        DataSource reader = new DataTableSource(this, dataTable);
        mergeRegionData(reader);
    }

    /**
	* Executes mail merge into the mail merge regions whose name matches the table name of the DataView.
	*
	* @param dataView The DataView to be merged.
	*/
    public void executeWithRegions(DataView dataView) throws Exception {
        if (dataView == null) {
            throw new NullPointerException("dataView");
        }

        DataSource reader = new DataViewSource(this, dataView);
        mergeRegionData(reader);
    }

    /**
	* Executes mail merge into mail merge regions using a data reader.
	*
	* @param dataReader The data reader to be merged.
	* @param tableName  The name of the mail merge region to merge into.
	*/
    public void executeWithRegions(IDataReader dataReader, String tableName) throws Exception {
        if (dataReader == null) {
            throw new NullPointerException("dataReader");
        }

        DataSource reader = new DataReaderSource(dataReader, tableName);
        mergeRegionData(reader);
    }

    /**
	* Gets names of all merge fields found in the document,
	* in the order in which they appear in the document.
	*/
    public String[] getFieldNames() throws Exception {
        // Merge fields keep document order, and a nested merge field adds all its names at its
        // position. Non-merge field names are appended after them.
        ArrayList<Field> fields = FieldMatchingVisitor.collectAllFields(mDocument);

        ArrayList<String> fieldNames = new ArrayList<>();
        for (Field field : fields) {
            FieldMergeField mergeField;
            if ((mergeField = NodeUtils.asType(field, FieldMergeField.class)) != null) {
                NodeUtils.addItem(fieldNames, formatFieldName(mergeField.getPrefix(), mergeField.getFieldNameNoPrefix()));
            } else {
                NestedMergeField nestedField;
                if ((nestedField = NodeUtils.asType(field, NestedMergeField.class)) != null) {
                    java.util.Collections.addAll(fieldNames, nestedField.getFieldNames());
                }
            }
        }

        if (getUseNonMergeFields()) {
            ArrayList<NonMergeField> nonMergeFields = MergeFieldConverter.extractMergeFields(mDocument);
            for (NonMergeField nonMergeField : nonMergeFields) {
                NodeUtils.addItem(fieldNames, formatFieldName(nonMergeField.getPrefix(), nonMergeField.getFieldName()));
            }
        }

        String[] names = new String[fieldNames.size()];
        NodeUtils.copyTo(fieldNames, names, 0);
        return names;
    }

    /**
	* Gets names of the merge fields found in the first top-level mail merge region with the given name.
	*
	* @param regionName The name of mail merge region.
	*/
    public String[] getFieldNamesForRegion(String regionName) throws Exception {
        return getFieldNamesForRegion(regionName, 0);
    }
    
    /**
	* Gets names of the merge fields found in a top-level mail merge region.
	*
	* @param regionName The name of mail merge region.
	* @param regionIndex The zero-based index among the top-level regions with that name.
	*/
    public String[] getFieldNamesForRegion(String regionName, int regionIndex) throws Exception {
    	MailMergeRegionInfo regionInfo = getRegionsHierarchy();
    	ArrayList<Field> region = null;
    	// Starts at -1 so the pre-increment turns the first match into index 0.
    	int count = -1;
    	for (MailMergeRegionInfo info : regionInfo.getRegions()){
    		if (MessageFormatter.equalsIgnoreCase(info.getName(), regionName) && ++count == regionIndex) {
    			region = new ArrayList<>();
    			for (Field f : info.getFields()) {
    				NodeUtils.addItem(region, f);
    			}
    			break;
    		}
    	}
        String[] names = new String[0];
        if (region != null) {
        	names = new String[region.size()];
        	ArrayList<String> fieldNames = new ArrayList<>();
        	for (Field field : region) {
        		FieldMergeField mergeField;
        		if ((mergeField = NodeUtils.asType(field, FieldMergeField.class)) != null) {
        			NodeUtils.addItem(fieldNames, formatFieldName(mergeField.getPrefix(), mergeField.getFieldNameNoPrefix()));
        		} else {
        			MailMergeField mergeField1;
        			if ((mergeField1 = NodeUtils.asType(field, MailMergeField.class)) != null) {
        				NodeUtils.addItem(fieldNames, mergeField1.getMergeFieldName());
        			}
        		}
        	}
        	NodeUtils.copyTo(fieldNames, names, 0);
        }
        return names;
    }
    
    /**
	 * Gets the info of all regions in the document, at any level, that have the given name.
	 */
    public ArrayList<MailMergeRegionInfo> getRegionsByName(String regionName) {
    	ArrayList<MailMergeRegionInfo> array = new ArrayList<>();
    	MailMergeRegionInfo info = getRegionsHierarchy();
    	if (info.getRegions().size() > 0) {
    		ArrayList<MailMergeRegionInfo> lst = findRegionsByName(info.getRegions(), regionName);
    		if (lst.size() > 0) {
    			NodeUtils.addAll(array, lst);
    		}
    	}
    	return array;
    }
    
    /**
     * Depth-first walk that checks a region first and then its children.
     */
    private static ArrayList<MailMergeRegionInfo> findRegionsByName(ArrayList<MailMergeRegionInfo> regions, String regionName) {
    	ArrayList<MailMergeRegionInfo> array = new ArrayList<>();
    	for (MailMergeRegionInfo info : regions) {
    		if (info.getName().equals(regionName)) {
    			NodeUtils.addItem(array, info);
    		}
    		if (info.getRegions().size() > 0) {
    			ArrayList<MailMergeRegionInfo> lst = findRegionsByName(info.getRegions(), regionName);
    			if (lst.size() > 0) {
    				NodeUtils.addAll(array, lst);
    			}
    		}
    	}
    	return array;
    }

    /**
	 * Return the hierarchy of mail merge regions in a document.
	 * If no mail merge region has been found, the returned root node does
	 * not contain any sub-nodes.
	 * 
	 * @return the root region info
	 */
    public MailMergeRegionInfo getRegionsHierarchy() {
    	int[] fieldTypes = {6302, 59, 44, 75};
    	ArrayList<Field> fields = FieldMatchingVisitor.collectFields(mDocument, true, fieldTypes);
    	
    	MailMergeRegionInfo info = new MailMergeRegionInfo();
    	info.setLevel(0);
    	MailMergeRegionInfo root = info;
    	int currentLevel = 0;
    	MailMergeRegionInfo nodeStart = null;
    	Iterator<Field> it = fields.iterator();
    	while (it.hasNext()) {
    		Field field = it.next();
    		switch (NodeUtils.getRegionKind(field)) {
    			case 0:
    				// plain field inside the current region
    				info.getFields().add(field);
    				break;
    			case 1:
    				// region start
    				currentLevel++;
    				nodeStart = new MailMergeRegionInfo((FieldMergeField) field);
    				nodeStart.setParent(info);
    				info.getRegions().add(nodeStart);
    				info = nodeStart;
    				info.setLevel(currentLevel);
    				break;
    			case 2:
    				// region end
    				currentLevel--;
    				// An end mark with no open region drops the level below zero.
    				if (currentLevel < 0) {
    					throw new IllegalStateException("Misplaced mail merge region end mark!");
    				}
    				FieldMergeField endField = (FieldMergeField) field;
    				// End and start names are compared without prefix and with case.
    				if (nodeStart != null && endField.getFieldNameNoPrefix().equals(info.getStartField().getFieldNameNoPrefix())) {
    			    	info.setEndField(endField);
    			    	info = info.getParent();
    				} else {
    					String msg = MessageFormatter.format("Mail merge region '{0}' is badly formed!", info.getStartField().getFieldNameNoPrefix());
    					throw new IllegalStateException(msg);
    				}
    				break;
    			default:
    				throw new IllegalArgumentException();
    		}
    	}
		// Every start must have a matching end by the last field.
		if (currentLevel > 0) {
			throw new IllegalStateException("Non-closed mail merge region(s)!");
		}
		
		return root;
    }
    
    /**
     * Joins prefix and name with a colon. For example, prefix "Image" and name "Photo" give
     * "Image:Photo". A prefix without text yields the bare name.
     */
    private static String formatFieldName(String prefix, String fieldNameNoPrefix) {
        return StringUtil2.isNotEmpty(prefix)
                ? MessageFormatter.format("{0}:{1}", prefix, fieldNameNoPrefix)
                : fieldNameNoPrefix;
    }

    /**
	* Removes all merge fields from the document. Use this method
	* instead of executing mail merge to remove all merge fields
	* from the document.
	*/
    public void deleteFields() throws Exception {
        DocumentScope scope = new DocumentScope(mDocument);
        try {
            FieldUpdater.removeFieldsOfTypes(mDocument, 59, 41);
        } finally {
            scope.dispose();
        }
    }

    /**
	* Whether a merge is in progress.
	*/
    private boolean executing;

    /**
     * Tags are extracted and the tagsReplaced callback fires before the node resolver collects the
     * document, so the collection sees the converted tags. The bookmark registry is created last
     * and lives only until endMerge.
     */
    private void beginMerge(boolean regionsMode) throws Exception {
        this.regionsMode = regionsMode;
        this.executing = true;

        if (getUseNonMergeFields()) {
            ArrayList list = MergeFieldConverter.extractFieldTags(mDocument);
            // Fields are registered for restoration only when unused tags are preserved, and
            // endMerge tests the same two options before restoring them.
            if (getPreserveUnusedTags()) {
                mTagPreserver.registerFields(list);
                mTagTracker.add(mTagPreserver);
            }

            fireTagsReplaced();
        }

        mNodeResolver.collect(mDocument);
        mergeState = new BookmarkRegistry(mDocument);
    }

    /**
     * Clears per-merge state: settings, stored replacements, node mappings and the bookmark
     * registry. It also resets the current page to 0 and sets restart at each section on every
     * list definition.
     */
    private void endMerge() throws Exception {
        mDocument.getMailMergeSettings().clear();
        nodeReplacements = null;
        mNodeResolver.clear();
        if (getUseNonMergeFields() && getPreserveUnusedTags()) {
            mTagPreserver.restoreFieldTags();
            mTagTracker.remove(mTagPreserver);
        }

        this.executing = false;
        mergeState.clear();
        mergeState = null;

        mDocument.getDisplaySettings().currentPage = 0;

        for (ListDefinition list : mDocument.getLists().getDefinitions()) {
            list.isRestartAtEachSection(true);
        }
    }

    /**
     * A region tag is rejected when it is null, contains only whitespace, contains a prefix
     * separator, or pairs equal with the other tag. Setting the start tag to the current end tag
     * therefore throws.
     */
    private static void validateRegionTag(String tagToValidate, String otherTag) {
        NodeUtils.requireNonNull(tagToValidate, "tag");
        if (MessageFormatter.isBlank(tagToValidate)) {
            throw new IllegalArgumentException("A mail merge region tag can not contain only whitespaces.\r\nParameter name: tag");
        }

        if (FieldMergeField.hasSeparator2(tagToValidate)) {
            throw new IllegalArgumentException("A mail merge region tag can not contain reserved separating characters.\r\nParameter name: tag");
        }

        if (MessageFormatter.areEqual(tagToValidate, otherTag)) {
            throw new IllegalArgumentException("A mail merge region tag can not be equal to its pair.\r\nParameter name: tag");
        }
    }

    private String regionStartTag = "TableStart";
    private String regionEndTag = "TableEnd";

    /**
	* The field merge identifier used to mark the start of a mail merge region.
	* <p>The default value is "TableStart".</p>
	*/
    public String getRegionStartTag() {
        return regionStartTag;
    }

    public void setRegionStartTag(String value) {
        validateRegionTag(value, regionEndTag);
        regionStartTag = value;
    }

    /**
	* The field merge identifier used to mark the end of a mail merge region.
	* <p>The default value is "TableEnd".</p>
	*/
    public String getRegionEndTag() {
        return regionEndTag;
    }

    public void setRegionEndTag(String value) {
        validateRegionTag(value, regionStartTag);
        regionEndTag = value;
    }

    /**
	* False while a merge is running with cleanup option 4 set.
	*/
    final boolean isNotMergingWithCleanup() {
        return !(executing && isCleanupOptionFourSet());
    }

    final boolean isMerging() {
        return executing;
    }

    /**
	* Tracker for mail merge engine updates to the document.
	*/
    private CompositeNodeVisitor mTagTracker = new CompositeNodeVisitor();

    /**
	* Resolves nodes to their mapped counterparts.
	*/
    private NodeMapping mNodeResolver = new NodeMapping();

    /**
	* Restores unused field tags after a merge.
	*/
    private FieldTagRestorer mTagPreserver;

    /**
	* Tracker for mail merge engine updates to the document.
	*/
    final NodePairListener getTagTracker() {
        return mTagTracker;
    }

    private boolean regionsMode;

    /**
     * Cleanup options form a bit set. For example, a value of 6 sets bits 2 and 4, so unmatched
     * regions are removed in regions mode and isCleanupOptionFourSet is true.
     */
    final boolean shouldRemoveUnmatchedRegion() {
        return regionsMode
                && (getCleanupOptions() & 2) == 2;
    }

    final boolean isCleanupOptionOneSet() {
        return (getCleanupOptions() & 1) == 1;
    }

    final boolean isCleanupOptionFourSet() {
        return (getCleanupOptions() & 4) == 4;
    }

    final boolean isCleanupOptionThirtyTwoSet() {
        // 0x20 and 32 are the same value, so this tests bit 32 alone.
        return (getCleanupOptions() & 0x20) == 32;
    }

    final boolean isCleanupOptionEightSet() {
        return (getCleanupOptions() & 8) == 8;
    }

    private boolean mergeDuplicateRegions;
    private boolean mergeWholeDocument;
    private boolean useWholeParagraphAsRegion;
    private boolean useNonMergeFields;
    private boolean preserveUnusedTags;
    private int cleanupOptions;
    private boolean cleanupParagraphsWithPunctuationMarks;
    private MappedDataFieldCollection mappedDataFields;

    /**
	* Controls what the mail merge engine should do when it encounters fields,
	* rows and paragraphs that do not have any data.
	*/
    public int getCleanupOptions() {
        return cleanupOptions;
    }

    public void setCleanupOptions(int value) {
        cleanupOptions = value;
    }

    /**
	* True if paragraphs that do not contain any text other than punctuation
	* marks may be removed during mail merge when
	* the {@link #getCleanupOptions()} setting has been set.
	* The default is true.
	*/
    public boolean getCleanupParagraphsWithPunctuationMarks() {
        return cleanupParagraphsWithPunctuationMarks;
    }

    public void setCleanupParagraphsWithPunctuationMarks(boolean value) {
        cleanupParagraphsWithPunctuationMarks = value;
    }

    /**
	* Whether non-merge fields are also used as merge fields.
	* <p>The default value is false.</p>
	*/
    public boolean getUseNonMergeFields() {
        return useNonMergeFields;
    }

    public void setUseNonMergeFields(boolean value) {
        useNonMergeFields = value;
    }

    /**
	* True if tags that are not used in the mail merge should be preserved,
	* false if they should be removed during mail merge.
	*/
    public boolean getPreserveUnusedTags() {
        return preserveUnusedTags;
    }

    public void setPreserveUnusedTags(boolean value) {
        this.preserveUnusedTags = value;
    }

    /**
	* Whether all regions with the same name are merged.
	* The default is false.
	*/
    public boolean getMergeDuplicateRegions() {
        return mergeDuplicateRegions;
    }

    public void setMergeDuplicateRegions(boolean value) {
        this.mergeDuplicateRegions = value;
    }

    /**
	* Whether region merging runs over the whole document at once.
	* The default is false.
	*/
    public boolean getMergeWholeDocument() {
        return mergeWholeDocument;
    }

    public void setMergeWholeDocument(boolean value) {
        this.mergeWholeDocument = value;
    }

    /**
	* Whether the whole paragraph holding a region tag is used as the
	* region that is repeated for each row of data.
	* <p>The default is true.</p>
	*/
    public boolean getUseWholeParagraphAsRegion() {
        return useWholeParagraphAsRegion;
    }

    public void setUseWholeParagraphAsRegion(boolean value) {
        this.useWholeParagraphAsRegion = value;
    }

    /**
	* Gets the collection used to map field names to data field names.
	*/
    public MappedDataFieldCollection getMappedDataFields() {
        if (mappedDataFields != null) {
            return mappedDataFields;
        }
        return mappedDataFields = new MappedDataFieldCollection();
    }

    private IFieldMergingCallback fieldMergingCallback;

    /**
	* Provides a callback for notification before a mail merge field value is inserted into the document.
	*/
    public IFieldMergingCallback getFieldMergingCallback() {
        return fieldMergingCallback;
    }

    public void setFieldMergingCallback(IFieldMergingCallback value) {
        this.fieldMergingCallback = value;
    }

    private IMailMergeCallback mailMergeCallback;

    /**
	* Provides a callback for various mail merge events.
	*/
    public IMailMergeCallback getMailMergeCallback() {
        return mailMergeCallback;
    }

    public void setMailMergeCallback(IMailMergeCallback value) {
        this.mailMergeCallback = value;
    }

    private boolean trimWhitespaces;

    /**
	* Whether mail merge fields should be trimmed or not.
	* The default is true.
	*/
    public boolean getTrimWhitespaces() {
        return trimWhitespaces;
    }

    public void setTrimWhitespaces(boolean value) {
        this.trimWhitespaces = value;
    }

    private boolean unconditionalMergeFieldsAndRegions;

    /**
	* Whether fields and regions are merged unconditionally.
	*/
    public boolean getUnconditionalMergeFieldsAndRegions() {
        return unconditionalMergeFieldsAndRegions;
    }

    public void setUnconditionalMergeFieldsAndRegions(boolean value) {
        this.unconditionalMergeFieldsAndRegions = value;
    }

    private boolean retainFirstSectionStart;

    /**
	* Provides an option to retain the section start of the first section in the
	* document.
	*/
    public boolean getRetainFirstSectionStart() {
        return this.retainFirstSectionStart;
    }

    public void setRetainFirstSectionStart(boolean value) {
        this.retainFirstSectionStart = value;
    }

    /**
	* Looks up a key in the mapping and returns the value when it
	* exists or as a fallback returns the original key.
	*/
    final String getMappedName(String key) {
        if (mappedDataFields != null) {
            String value = mappedDataFields.get(key);
            if (value != null) {
                return value;
            }
        }

        return key;
    }

    /**
	* Fires a field merge callback event.
	*
	* @param e An {@link FieldMergingArgs} object that can be used to get or set data for the event.
	*/
    final void fireFieldMerging(FieldMergingArgs e) throws Exception {
        // The field owner is refreshed only after a callback has run. Without a callback nothing
        // is touched.
        if (getFieldMergingCallback() != null) {
            getFieldMergingCallback().fieldMerging(e);
            FieldMergeField field = e.getField();
            field.getOwner().runChildrenHooks();
        }
    }

    /**
	* Fires a image field merge callback event.
	* @param e An {@link ImageFieldMergingArgs} object that can be used to get or set data for the event.
	*/
    final void fireImageFieldMerging(ImageFieldMergingArgs e) throws Exception {
        if (getFieldMergingCallback() != null) {
            getFieldMergingCallback().imageFieldMerging(e);
            FieldMergeField field = e.getField();
            field.getOwner().runChildrenHooks();
        }
    }

    /**
	* Fires a {@link IMailMergeCallback#tagsReplaced()} callback event.
	*/
    private void fireTagsReplaced() {
        if (getMailMergeCallback() != null) {
            getMailMergeCallback().tagsReplaced();
        }
    }

    private HashMap<Node, String> nodeReplacements;

    /**
	* Gets the replacement text stored for the node, if any.
	*/
    final boolean tryGetReplacement(Node owner, Ref<String> value) {
        value.set(null);

        if (nodeReplacements == null) {
            return false;
        }

        // Keys go through the node resolver in both get and put, so a node and its mapped
        // counterpart share one entry.
        Node resolvedOwner = resolveNode(owner);
        if (!nodeReplacements.containsKey(resolvedOwner)) {
            return false;
        }

        value.set(nodeReplacements.get(resolvedOwner));
        return true;
    }

    final void putReplacement(Node owner, String textToInsert) {
        // Created lazily on the first put and dropped in endMerge, so each merge starts with no
        // replacements.
        if (nodeReplacements == null) {
            nodeReplacements = new HashMap<>();
        }

        nodeReplacements.put(resolveNode(owner), textToInsert);
    }

    private Node resolveNode(Node original) {
        return mNodeResolver.getMappedNode(original);
    }

    final Document getDocument() {
        return mDocument;
    }

    private Document mDocument;

    final BookmarkRegistry getMergeState() {
        return mergeState;
    }

    private BookmarkRegistry mergeState;

    /**
     * Shared zero-length array passed as the list of empty data sources. It is never written.
     */
    private static DataSource[] emptyDataSources = new DataSource[0];
}
