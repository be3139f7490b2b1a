package tika.words;

/** 
 Base class for fields.
*/
public class Field
{
	Field()
	{
	}

	Field(FieldParts bundle)
	{
		m_parts = bundle;
	}
	
	void init(FieldStart start, FieldSeparator separator, FieldEnd end) throws Exception
	{
		m_parts = new FieldParts(start, separator, end);
	}
	
	/**
	 * When a host is attached, updateAll runs before the new FieldCodeInfo is built and resetAll
	 * runs after it, so the code info is always built between the two calls. Without a host the
	 * code info is simply rebuilt.
	 */
	void rebuildCodeInfo() throws Exception
	{
		if (hasHost())
			m_host.updateAll();
		
		codeInfo = new FieldCodeInfo(this);

		if (hasHost())
			m_host.resetAll();
	}

	final void clearCodeInfo()
	{
		codeInfo = null;
	}

	void accept(FieldVisitor visitor) throws Exception
	{
	}
		
	/**
	 * Code info is built lazily. After clearCodeInfo, the next getCodeInfo call rebuilds it.
	 */
	final void ensureCodeInfo() throws Exception
	{
		if (!hasCodeInfo())
			rebuildCodeInfo();
	}
	
	/**
	 Gets the text of the field code.
	*/
	public String getFieldCode()
	{
		return getFieldCode(true);	
	}
	/**
	 Gets the text of the field code.
	 
	 @param includeChildFieldCodes If {@code true}, the codes of nested fields are included.
	*/
	public String getFieldCode(boolean includeChildFieldCodes)
	{
		return m_parts.getFieldCode(includeChildFieldCodes);
	}
	
	/** Gets the field index corresponding to the code info field type */
	final int getTypeIndex() throws Exception
	{
		return FieldTypes.lookupTypeIndex(this.getCodeInfo().getFieldType());
	}
	
	/**
	 * The old result is removed first (area 0, start to result end), then the value is written at
	 * the result end. Writing before removing would delete the new text along with the old.
	 */
	final void replaceResultText(String value) throws Exception
	{
		remove(0);
		DocumentBuilder builder = new DocumentBuilder(this.getStart().getMainDocument());
		builder.moveTo(m_parts.getResultEnd());
		builder.write(value);
	}
	
	final void setCharFormat(int value)
	{
		m_parts.setCharFormat(value);
	}
	
	final void normalizeFieldTypes()
	{
		m_parts.normalizeFieldTypes();
	}
	
	public Node remove() throws Exception
	{
		return NodeUtils.detach(this);
	}
	
	/**
	 * Area 0 spans the start to the result end. Area 1 spans the separator to the end and is
	 * skipped when there is no separator. Any other area throws. These match getRangeFor.
	 */
	final void remove(int area) throws Exception
	{
		switch (area)
		{
			case 0:
				NodeRemover.removeRangeWith(getStart(), false, m_parts.getResultEnd(), false);
				break;
			case 1:
				if (this.hasSeparator())
					NodeRemover.removeRangeInMode(this.getSeparator(), false, this.getEnd(), false, FieldTypes.getRemoveMode(this));
				break;
			default:
				throw new IllegalStateException();
		}
	}

	/**  
	Updates the field.
	*/
	public void update() throws Exception {
	  update(false);
	}
	
	/**  
	Updates the field.

	<p>If the ignoreMergeFormat argument is true, the general format flag 54 is cleared for the duration
	of the update and restored afterwards.</p>
	*/
	public void update(boolean ignoreMergeFormat) throws Exception
	{
		// An attached host marks an update already in progress, so nested updates are refused.
		if (this.hasHost())
			throw new IllegalStateException("The field is being updated already.");
		
		boolean originalState = false;
		if (ignoreMergeFormat)
		{
			originalState = this.getFormat().getGeneralFormats().isSet(54);
			this.getFormat().getGeneralFormats().setFlag(54, false);
		}
		
		// If this throws, the restore below does not run and flag 54 keeps the value set above.
		FieldUpdater.updateFieldOnly(this);
		
		if (ignoreMergeFormat)
			this.getFormat().getGeneralFormats().setFlag(54, originalState);
	}
	
	/**  
	Unlinks the field.

	<p>Returns {@code false} if the field cannot be unlinked.</p>
	*/
	public boolean unlink() throws Exception
	{
		if (!this.isUnlinkable())
			return false;
		FieldUnlinker.unlinkField(this);
		return true;
	}

	/**
	Attaches the host to the field and rebuilds the code info.
	*/
	final void attachHost(FieldHost host) throws Exception {
		hasHost();
		m_host = host;
		rebuildCodeInfo();
	}

	/**
	Detaches the host from the field.
	*/
	void detachHost() throws Exception {
		hasHost();
		m_host = null;
	}

	int visit(FieldVisitor argument) throws Exception {
	throw new UnsupportedOperationException();
	}

	/**  
	Update flags for the type of this field.
	*/
	int getUpdateFlags() throws Exception {
	if (FieldTypes.isBookmarkType(this.getType())) return 0x03;
	return 0x00;
	}

	/**
	 * Dereferences m_host, so a host must be attached. Returns null when the field tree holds no
	 * value for this field.
	 */
	FieldResult createResult() throws Exception {
	ResultValue value = m_host.getUpdater().getFieldTree().lookup(this);
	if (value != null) return new StaticFieldResult(this , value);
	return null;
	}

	/**  
	Runs the unlink action on the field if the field can be unlinked.
	*/
	final void applyUnlinkAction() throws Exception {
	if (!this.isUnlinkable()) return;
	NodeUtils.runAction(this , new ReLnk(this) , 2);
	}

	/**
	 * The listed types are never unlinkable. Any other type is unlinkable only while both start
	 * and end have a parent.
	 */
	private boolean isUnlinkable() {
	switch (this.getType())
	{
	case 0x04:


	case 0x09:


	case 0x0b:


	case 0x31:


	case 0x39:


	case 0x3f:


	case 0x47:


	case 0x4a:


	case 0x4d:


	case 0x54:


	case 0x5c:
	return false;
	}
	return !this.isDetached();
	}

	void onBeforeUpdate() throws Exception {
	}

	FieldRange getResultRange() throws Exception {
	return null;
	}

	final FieldRange getRange() {
	if (!this.isDetached())
	return new FieldRange(this.getStart() , this.getEnd());
	else
	return FieldRange.EMPTY_RANGE;
	}

	final FieldRange getRangeFor(int area) {
	// The detached check comes before the switch, so a detached field returns EMPTY_RANGE even for
	// an unknown area.
	if (this.isDetached())
	return FieldRange.EMPTY_RANGE;
	switch (area)
	{
	case 0:
	return new FieldRange(this.getStart() , false , m_parts.getResultEnd() , false);
	case 1:
	if (this.hasSeparator())
	return new FieldRange(this.getSeparator() , false , this.getEnd() , false);
	else
	return FieldRange.EMPTY_RANGE;
	default:
	throw new IllegalStateException();
	}
	}

	tika.words.internal.LookupTable getNameTable() throws Exception {
	return tika.words.internal.ConstantIndexer.of(isBidiField());
	}

	/**  
	Indicates whether field code directionality of a field is bidi or not.
	*/
	private boolean isBidiField() throws Exception {
	// Type 0x25 uses paragraph bidi. Types 0x21 and 0x1a use the table rule inside a table and
	// paragraph bidi outside. All other types read the run property.
	switch (this.getType())
	{
	default:
	// run property 265 holds the bidi flag
	return (Boolean)this.getStart().getRunPr().getPropertyResolver().get(this.getStart() , 265);
	case 0x25:
	return this.getStart().getParentParagraph().getParagraphFormat().getBidi();
	case 0x21:
	case 0x1a:
	if (this.isInTable())
	return isBidiInTable();
	else
	return this.getStart().getParentParagraph().getParagraphFormat().getBidi();
	}
	}

	/**
	 * Checks run in this order: start font bidi wins, a clear flag 54 gives false, then the first
	 * inline of the saved result, then paragraph bidi. Once flag 54 is set it reads m_savedResult,
	 * so saveOldResult must have stored a result.
	 */
	private boolean isBidiInTable() throws Exception {
	boolean isParagraphInTable = this.isInTable();
	boolean isPageref = this.getType() == 0x21;
	Inline firstInlineOfResult = null;
	if (this.getStart().getFont().getBidi()) return true;
	if (!this.getFormat().getGeneralFormats().isSet(54)) return false;
	if ((firstInlineOfResult = Field.findFirstInline(m_savedResult.getNodes())) != null)
	return firstInlineOfResult.getFont().getBidi();
	return this.getStart().getParentParagraph().getParagraphFormat().getBidi();
	}

	/**
	 * A null sequence gives null. Otherwise returns the first node that is an Inline, or null if
	 * none is.
	 */
	private static Inline findFirstInline(Iterable<Node> nodes) {
	if (nodes == null) return null;
	Inline firstInlineOfResult = null;
	for (Node node : nodes)
	{
	if ((firstInlineOfResult = tika.words.internal.CollectionUtil.asType(node , Inline.class)) != null)
	return firstInlineOfResult;
	}
	return null;
	}

	/**
	 * A background update may add a separator even to a type whose separator kind is 0. Otherwise
	 * such types throw.
	 */
	final void ensureSeparator(boolean backgroundUpdate) throws Exception {
	if (this.hasSeparator()) return;
	if (!backgroundUpdate && FieldTypes.getSeparatorKind(this.getType()) == 0)
	throw new IllegalStateException("Cannot set result of a field that does not have a separator.");
	FieldSeparator separator = new FieldSeparator(this.getEnd().getDocument() , new PropertyCollection2() , this.getStart().getFieldType());
	// The separator goes directly before the end node. The end is flagged below so that
	// getSeparator sees the stored part and the end agree.
	this.getEnd().getParentNode().insertBefore(separator , this.getEnd());
	m_parts.setSeparator(separator);
	this.getEnd().setSeparator(true);
	}

	Section getSection() throws Exception {
	return null;
	}

	String getSubtypeName() {
	return null;
	}

	/**  
	Saves the old result nodes in the field object before the field result is changed,
	together with clones of the separator and end paragraphs.

	Does nothing if there are no old result nodes to save.
	*/
	final void saveOldResult() throws Exception {
	// Paragraph clones are taken only when a result is saved. deepClone(false) copies each
	// paragraph without its children.
	m_savedResult = needStoreOldResultNodes() ? SavedResult.of(this) : null;
	if (m_savedResult != null)
	{
	if (this.getSeparator() != null && this.getSeparator().getParentParagraph() != null)
	m_separatorParagraph = (Paragraph)this.getSeparator().getParentParagraph().deepClone(false);
	if (this.getEnd() != null && this.getEnd().getParentParagraph() != null)
	m_endParagraph = (Paragraph)this.getEnd().getParentParagraph().deepClone(false);
	}
	}

	/**  
	Indicates whether the old result nodes should be stored before the result changes; this
	depends on the field type, the code info and the general format flags.
	*/
	protected boolean needStoreOldResultNodes() throws Exception {
	if (FieldTypes.getSeparatorKind(this.getType()) == 0) return false;
	if (this.getCodeInfo().hasError()) return false;
	return this.getFormat().getGeneralFormats().isSet(54);
	}

	final void clearSavedResult() {
	m_savedResult = null;
	}

	/**
	 * Valid only between saveOldResult and clearSavedResult. Outside that window m_savedResult may
	 * be null.
	 */
	final Iterable<Node> getSavedResultNodes() {
	return m_savedResult.getNodes();
	}
	
	final Paragraph getSeparatorParagraph() {
	return m_separatorParagraph;
	}

	final Paragraph getEndParagraph() {
	return m_endParagraph;
	}

	boolean isSpecial() {
	return false;
	}

	final boolean isInTable() {
	if (this.getStart().getAncestor(4) != null) return true;
	return false;
	}

	public FieldStart getStart() {
		return m_parts.getStart();
	}

	public FieldSeparator getSeparator() {
		// Resynchronize the stored separator when it disagrees with the end node.
		if (m_parts.hasSeparator() != getEnd().hasSeparator())
		{
			// The separator is re-parsed from the start's characters. When the end reports none,
			// the stored separator becomes null.
			FieldSeparator separator = getEnd().hasSeparator() ? FieldParts.parseChars(getStart()).getSeparator() : null;
			
			m_parts.setSeparator(separator);
		}
		return m_parts.getSeparator();
	}

	public FieldEnd getEnd() {
		return m_parts.getEnd();
	}

	public int getType() {
		return getStart().getFieldType();
	}

	public String getResult() {
		return getResultText(false);
	}

	public void setResult(String value) throws Exception {
		tika.words.internal.CollectionUtil.checkNotNull(value, "value");
		// Throws for types without a separator. It must run before saveOldResult so the saved
		// result sees the separator.
		ensureSeparator(false);
		this.saveOldResult();

		(new FieldResultSetter(this , value)).updateFieldResult();
		// Not reached if the setter throws, so the saved result then stays stored.
		this.clearSavedResult();
	}
	
	public String getDisplayResult() throws Exception {
		// The base class returns null here, so the result text is used with nested field codes
		// included.
		FieldRange displayRange = getResultRange();
		if (displayRange != null)
			return RangeTextExtractor.extractWithHidden(displayRange, true);
		else
			return getResultText(true);
	}

	final String getResultText(boolean includeFieldCodes) {
		// Gives an empty string without a separator. Otherwise gives the text between the
		// separator and the end.
		if (hasSeparator())
			return RangeTextExtractor.extractFromNodes(getSeparator(), false, getEnd(), false, includeFieldCodes);
		else
			return "";
	}

	public boolean isLocked() {
		FieldParts parts = m_parts;
		return parts.getStart().isLocked();
	}

	public void isLocked(boolean value) {
		m_parts.setLocked(value);
	}

	public boolean isDirty() {
		FieldParts parts = m_parts;
		return parts.getStart().isDirty();
	}

	public void isDirty(boolean value) {
		m_parts.setDirty(value);
	}

	final FieldChar getResultEnd() {
		return m_parts.getResultEnd();
	}

	final FieldCodeInfo getCodeInfo() throws Exception {
		ensureCodeInfo();
		return codeInfo;
	}

	final boolean hasCodeInfo() {
		return codeInfo != null;
	}

	public FieldFormat getFormat() {
		// Created on first use and cached for later calls.
		return (format != null) ? format : (format = new FieldFormat(this));
	}

	public int getLocaleId() throws Exception {
		// The bidi flag picks which of the two stored locale ids is returned.
		if (getCodeInfo().getBidi())
			return getCodeInfo().getLocaleIdBi();

		return getCodeInfo().getLocaleId();
	}

	public void setLocaleId(int value) throws Exception {
		// Zero or an invalid LCID throws. A complex or right-to-left LCID goes to the bidi id and
		// sets bidi, which getLocaleId then follows.
		if (0 != value && NodeUtils.isValidLcid(value)) {
			if (NodeUtils.isComplexLcid(value) || NodeUtils.isRtlLcid(value)) {
				getCodeInfo().setLocaleIdBi3(value);
				getCodeInfo().setBidi(true);
			} else {
				getCodeInfo().setLocaleId3(value);
				getCodeInfo().setBidi(false);
			}
		} else
			throw new IllegalArgumentException("Not a valid LCID: " + value);
	}

	/**  
	Indicates whether the field has a separator node.
	*/
	final boolean hasSeparator() {
		return getSeparator() != null;
	}

	final boolean isDetached() {
		// The field counts as detached when either its start or its end has no parent.
		return getStart().getParentNode() == null || getEnd().getParentNode() == null;
	}

	final FieldUpdater getUpdater() {
		return m_host.getUpdater();
	}

	final FieldHost getHost() {
		return m_host;
	}

	final boolean hasHost() {
		return m_host != null;
	}
	private FieldParts m_parts;
	private Paragraph m_separatorParagraph;
	private Paragraph m_endParagraph;
	private FieldCodeInfo codeInfo;
	private FieldFormat format;
	private FieldHost m_host;
	private SavedResult m_savedResult;
}
