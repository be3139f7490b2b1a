/*
 * Holds chart data-label settings as integer-keyed entries in a property bag whose parent link
 * points at a shared static default instance, picked by the document's major version. getProperty
 * reads through getItem and getLocalProperty through getKey; inheritProperties and removeInherited
 * treat the first as the effective value and the second as this instance's own. A second "sibling"
 * bag, owned by a nested DataLabelOptions kept inside the extension list at key 19, holds extra
 * settings that setProperty and ensureCustomStore link in. buildLabelText generates a run of
 * placeholder fields from the enabled flags, matchesSimpleLabel recognises exactly that generated
 * form, and hasChanges uses it to decide whether this instance differs from what it inherits.
 */
package tika.words;

import java.util.ArrayList;

final class DataLabelOptions implements Cloneable
{
	private DataLabelOptions()
	{
		// Passes a null document, so the parent becomes defaultsFor(null), which is defaultsOld;
		// while defaultsOld itself is being built that field is still null, so that instance gets
		// a Holder with a null owner.
		this(null);
	}

	DataLabelOptions(ChartGroup2 chartGroup)
	{
		this(null, chartGroup);
	}

	DataLabelOptions(DataLabelOptions parent, ChartGroup2 chartGroup)
	{
		this(parent, chartGroup == null ? null : chartGroup.getDocument());
	}

	DataLabelOptions(DataLabelOptions parent, DocumentBase document)
	{
		// A null parent falls back to the version-based static defaults.
		DataLabelOptions parentOpts = parent;
		if (parentOpts == null)
			parentOpts = defaultsFor(document);
		// The properties field initializer has already run, so the bag exists here; the Holder
		// exposes the parent's bag as this bag's parent.
		this.properties.setParent(new Holder(parentOpts));
	}

	final DataLabelOptions copy()
	{
		// The shallow clone still shares the bag and its mutable values, so both are replaced
		// below.
		DataLabelOptions dst = (DataLabelOptions)this.memberwiseClone();
		dst.properties = this.properties.copy();
		Bounds clone;
		// Only locally held values are copied; copying keys 4, 5, 15, 16, 17 and 18 keeps edits to
		// the copy from reaching the original.
		if ((clone = (Bounds)this.getLocalProperty(4)) != null) {
			dst.setProperty(4, clone.copy());
		}
		CellFormat2 clone2;
		if ((clone2 = (CellFormat2)this.getLocalProperty(5)) != null) {
			dst.setProperty(5, clone2.copy());
		}
		ShapeProperties2 clone3;
		if ((clone3 = (ShapeProperties2)this.getLocalProperty(15)) != null) {
			dst.setProperty(15, clone3.copy());
		}
		Run2 clone4;
		if ((clone4 = (Run2)this.getLocalProperty(16)) != null) {
			dst.setProperty(16, clone4.copy());
		}
		MeasureContext clone5;
		if ((clone5 = (MeasureContext)this.getLocalProperty(17)) != null) {
			dst.setProperty(17, clone5.copy());
		}
		ShapeProperties2 clone6;
		if ((clone6 = (ShapeProperties2)this.getLocalProperty(18)) != null) {
			dst.setProperty(18, clone6.copy());
		}
		tika.words.internal.ExtensionList customUIExts;
		if ((customUIExts = (tika.words.internal.ExtensionList)this.getLocalProperty(19)) != null) {
			// Going through setProperty with the deep-copied list lets dst relink its sibling bag
			// to the scene inside the copied list, when one is present.
			dst.setProperty(19, AbstractExtensible.deepCopy(customUIExts));
		}
		return dst;
	}

	final void clear()
	{
		this.properties.clearAll();
		// Detaching the sibling means a later setParentProperty builds a fresh store through
		// ensureCustomStore.
		this.properties.setSibling(null);
	}

	final String getSeparator(boolean inferLineBreak)
	{
		// Example: flags 8 and 10 on, flags 7, 11 and 12 off, no separator at key 6 here or in the
		// parent, and inferLineBreak true gives CR_LF instead of the inherited ",".
		if (inferLineBreak && this.isPercentOnly() && !this.isSet(6) && !this.isSetInParent(6)) {
			return ControlChar.CR_LF;
		}
		return (String)this.getProperty(6);
	}

	final void setProperty(int key, Object value)
	{
		this.properties.setItem(key, value);
		// Storing an extension list whose entry under the store identifier carries a scene makes
		// that scene's bag the sibling, which matches the layout ensureCustomStore creates.
		if (key == 19 && value != null) {
			ElementProperties ceElem;
			if ((ceElem = (ElementProperties)((tika.words.internal.ExtensionList)value).get("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}")) != null &&
				ceElem.getScene() != null) {
				this.properties.setSibling(ceElem.getScene().properties);
			}
		}
	}

	final void setPropertyIfAbsent(int key, Object value)
	{
		// Checks only this instance's own entries, so a value inherited from the parent is still
		// overridden.
		if (!this.properties.isSet(key)) {
			this.setProperty(key, value);
		}
	}

	final Object getProperty(int key)
	{
		return this.properties.getItem(key);
	}

	final Object getLocalProperty(int key)
	{
		return this.properties.getKey(key);
	}

	final Object getParentProperty(int key)
	{
		// Reads this key from the sibling bag only; returns null when no sibling is linked.
		if (this.properties.getSibling() != null) {
			return this.properties.getSibling().getKey(key);
		}
		return null;
	}

	final void setParentProperty(int key, Object value)
	{
		// Guarantees a sibling exists so the next line cannot dereference null.
		this.ensureCustomStore();
		this.properties.getSibling().setItem(key, value);
	}

	final void clearRange(int key)
	{
		this.properties.remove(5);
	}

	final void removeParentFlag(int key)
	{
		if (this.properties.getSibling() != null) {
			this.properties.getSibling().remove(14);
		}
	}

	final void updateSeparatorText()
	{
		tika.words.internal.ExtensionList customMap = this.getOrCreateCustomMap();
		ElementProperties ceElem = ElementProperties.getOrCreate(customMap, "{C3380CC4-5D6E-409C-BE32-E72D297353CC}");
		// Rewrites the element's bounds only while they still equal TYPE_FLAG. Example: key 3 set
		// to 2 gives fromCode(52733), and an unset key 3 counts as 0, giving fromCode(52731).
		if (tika.words.internal.BinaryAttrValue.isEqual(ceElem.getBounds(), tika.words.internal.BinaryAttrValue.TYPE_FLAG)) {
			Object value = this.getProperty(3);
			if (value == null) {
				value = 0;
			}
			ceElem.setBounds(tika.words.internal.RandomUtil.fromCode(52731 + ((Integer)value).intValue()));
		}
	}

	final boolean isSet(int key)
	{
		// Local entries only; inherited values do not count.
		return this.properties.isSet(key);
	}

	private boolean isSetInParent(int key)
	{
		if (this.properties.getParent() == null) {
			return false;
		}
		if (this.isSet(6)) {
			return true;
		}
		return this.properties.getParent().getChildList().isSet(6);
	}

	final void inheritProperties(int[] keys)
	{
		// After this loop every listed key has a local entry equal to its effective value, which
		// may be null.
		for (int k : keys) {
			if (this.getLocalProperty(k) == null) {
				this.setProperty(k, this.getProperty(k));
			}
		}
	}

	final void removeInherited(int[] keys)
	{
		for (int k : keys) {
			Object oldValue;
			// Drops a local value when the parent's effective value is equal, e.g. a local ","
			// separator under a parent whose separator is ","; a parent with a null child list
			// would fail here.
			if ((oldValue = this.getLocalProperty(k)) != null) {
				Object parentValue = this.properties.getParent().getChildList().getItem(k);
				if (parentValue != null) {
					if (parentValue.equals(oldValue)) {
						this.properties.remove(k);
					}
				}
			}
		}
	}

	// Builds the default label text from the enabled label fields.
	final void buildLabelText(boolean clearContent)
	{
		// An existing local run is kept untouched, so custom label text is never overwritten.
		if (this.getLocalProperty(16) != null) {
			return;
		}
		Run2 run = new Run2();
		this.setProperty(16, run);
		ContentBlock content = new ContentBlock();
		run.setContent(content);
		ParagraphStyle par = new ParagraphStyle();
		tika.words.internal.CollectionUtil.appendTo(content.getChildren(), par);
		// With the default "," separator this yields ", ". The flag casts below need non-null
		// values, which the static defaults provide.
		String separator = (String)this.getProperty(6) + " ";
		if ((boolean)this.getProperty(14)) {
			// Fields are appended in a fixed order that matchesSimpleLabel checks in the same
			// sequence.
			appendLabel(par, "CELLRANGE", "[CELLRANGE]", separator);
		}
		if ((boolean)this.getProperty(11)) {
			appendLabel(par, "SERIESNAME", "[SERIES NAME]", separator);
		}
		if ((boolean)this.getProperty(8)) {
			// Flag 8 produces a category-name field when clearContent is true and an X-value field
			// otherwise.
			if (clearContent) {
				appendLabel(par, "CATEGORYNAME", "[CATEGORY NAME]", separator);
			}
			else {
				appendLabel(par, "XVALUE", "[X VALUE]", separator);
			}
		}
		if ((boolean)this.getProperty(12)) {
			appendLabel(par, "VALUE", "[VALUE]", separator);
		}
		if ((boolean)this.getProperty(7)) {
			appendLabel(par, "BUBBLESIZE", "[BUBBLESIZE]", separator);
		}
		if ((boolean)this.getProperty(10)) {
			appendLabel(par, "PERCENTAGE", "[PERCENTAGE]", separator);
		}
	}

	private static void appendLabel(ParagraphStyle par, String altText, String caption, String separator)
	{
		// A separator goes only before the second and later fields, so three fields give the
		// sequence field, sep, field, sep, field.
		if (par.getStyles().size() > 0) {
			TextElement sep;
			(sep = new TextElement()).setParagraph(par);
			par.getStyles().add(sep);
			sep.setText(separator);
		}
		TextRun r;
		(r = new TextRun()).setParagraph(par);
		par.getStyles().add(r);
		r.setAltText(altText);
		r.setText(caption);
		// The style code is the list size after adding the run, so successive fields get 1, 3, 5
		// and so on.
		r.setStyle(tika.words.internal.RandomUtil.fromCode(par.getStyles().size()));
	}

	private void ensureCustomStore()
	{
		// Does nothing once a sibling exists, so repeated calls reuse the same store.
		if (this.properties.getSibling() != null) {
			return;
		}
		tika.words.internal.ExtensionList customMap = this.getOrCreateCustomMap();
		ElementProperties ceElem = new ElementProperties("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", null);
		customMap.set("{CE6537A1-D6FC-4f65-9D91-7224C49458BB}", ceElem);
		// The nested options object owns the sibling bag; its own parent is defaultsOld.
		ceElem.setScene(new DataLabelOptions());
		this.properties.setSibling(ceElem.getScene().properties);
	}

	private tika.words.internal.ExtensionList<ElementProperties> getOrCreateCustomMap()
	{
		tika.words.internal.ExtensionList customMap = (tika.words.internal.ExtensionList)this.getLocalProperty(19);
		if (customMap == null) {
			customMap = new tika.words.internal.ExtensionList();
			// Writes through setItem rather than setProperty, so adding the empty map never
			// relinks the sibling.
			this.properties.setItem(19, customMap);
		}
		return customMap;
	}

	private boolean matchesSimpleLabel(Run2 r)
	{
		ContentBlock content = r.getContent();
		// Only a plain run with content type 1, no run properties or extras, empty content
		// property sets and exactly one paragraph can match the generated form.
		if (r.getContentType() == 1 && r.getRunProps() == null && r.getExtra() == null && content.getPropertySet().isEmpty() && content.getCharProperties().isEmpty() && content.getChildren().size() == 1) {
			String separator = (String)this.getProperty(6) + " ";
			ParagraphStyle par = (ParagraphStyle)content.getChildren().get(0);
			int pos = 0;
			if ((boolean)this.getProperty(14)) {
				if (!matchLabel(par.getStyles(), pos, "CELLRANGE", "[CELLRANGE]", separator)) {
					return false;
				}
				// The first field takes one slot and each later field takes two, separator then
				// run. Example: series name and value enabled gives series at 0, separator at 1,
				// value at 2, and a required size of 3.
				pos = 1;
			}
			if ((boolean)this.getProperty(11)) {
				if (!matchLabel(par.getStyles(), pos, "SERIESNAME", "[SERIES NAME]", separator)) {
					return false;
				}
				int n = pos;
				pos = n + ((n == 0) ? 1 : 2);
			}
			if ((boolean)this.getProperty(8)) {
				if (!matchLabel(par.getStyles(), pos, "XVALUE", "[X VALUE]", separator)) {
					// Either field name produced by buildLabelText for flag 8 is accepted.
					if (!matchLabel(par.getStyles(), pos, "CATEGORYNAME", "[CATEGORY NAME]", separator)) {
						return false;
					}
				}
				int n = pos;
				pos = n + ((n == 0) ? 1 : 2);
			}
			if ((boolean)this.getProperty(12)) {
				if (!matchLabel(par.getStyles(), pos, "VALUE", "[VALUE]", separator)) {
					return false;
				}
				int n = pos;
				pos = n + ((n == 0) ? 1 : 2);
			}
			if ((boolean)this.getProperty(7)) {
				if (!matchLabel(par.getStyles(), pos, "BUBBLESIZE", "[BUBBLESIZE]", separator)) {
					return false;
				}
				int n = pos;
				pos = n + ((n == 0) ? 1 : 2);
			}
			if ((boolean)this.getProperty(10)) {
				if (!matchLabel(par.getStyles(), pos, "PERCENTAGE", "[PERCENTAGE]", separator)) {
					return false;
				}
				int n = pos;
				pos = n + ((n == 0) ? 1 : 2);
			}
			// Extra trailing entries make the run count as custom.
			if (par.getStyles().size() == pos) {
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean matchLabel(ArrayList<StyleEntry> items, int start, String altText, String caption, String separator)
	{
		int pos = start;
		// Running past the end of the list means a missing field, so the match fails.
		if (items.size() <= pos) {
			return false;
		}
		// Every field after the first must be preceded by a plainly formatted separator whose text
		// matches.
		if (pos > 0) {
			TextElement sep;
			if ((sep = tika.words.internal.CollectionUtil.<TextElement>cast(items.get(pos), TextElement.class)) == null) {
				return false;
			}
			if (isComplexFormat(sep)) {
				return false;
			}
			if (!tika.words.internal.MessageFormatter.matches(sep.getText(), separator)) {
				return false;
			}
			++pos;
			if (items.size() <= pos) {
				return false;
			}
		}
		TextRun asset;
		if ((asset = tika.words.internal.CollectionUtil.<TextRun>cast(items.get(pos), TextRun.class)) == null) {
			return false;
		}
		if (!tika.words.internal.MessageFormatter.matches(asset.getAltText(), altText)) {
			return false;
		}
		if (!tika.words.internal.MessageFormatter.matches(asset.getText(), caption)) {
			return false;
		}
		if (isComplexFormat(asset)) {
			return false;
		}
		return true;
	}

	private static boolean isComplexFormat(StyleEntry g)
	{
		RunProperties layout;
		// Any formatting or extension entries, keys 2 or 10 being present, or a non-zero scale
		// mark the entry as formatted beyond the generated form.
		if ((layout = g.getLayout()).getFormatting() != null && layout.getFormatting().getCount() > 0) {
			return true;
		}
		if (layout.getExtensions() != null && layout.getExtensions().getCount() > 0) {
			return true;
		}
		if (layout.containsAny(new int[] { 2, 10 })) {
			return true;
		}
		if (!tika.words.internal.MathUtil.approxEquals(layout.getScale(), 0.0)) {
			return true;
		}
		return false;
	}

	// Documents with a major version of 12 or lower use the defaults with all label fields off.
	private static DataLabelOptions defaultsFor(DocumentBase document)
	{
		Document doc = (Document)document;
		if (doc == null) {
			return DataLabelOptions.defaultsOld;
		}
		int version;
		// The shift keeps the high 16 bits, e.g. a version of 0x000E0000 gives 14 and selects
		// defaultsNew; a non-null document must be a Document for the cast above.
		if ((version = doc.getBuiltInDocumentProperties().getVersion() >> 16) <= 12) {
			return DataLabelOptions.defaultsOld;
		}
		return DataLabelOptions.defaultsNew;
	}

	private boolean isPercentOnly()
	{
		// True only when flags 8 and 10 are on and flags 7, 11 and 12 are off; flags 9 and 14 are
		// not consulted.
		if (!(boolean)this.getProperty(8)) {
			return false;
		}
		if (!(boolean)this.getProperty(10)) {
			return false;
		}
		if ((boolean)this.getProperty(7)) {
			return false;
		}
		if ((boolean)this.getProperty(11)) {
			return false;
		}
		if ((boolean)this.getProperty(12)) {
			return false;
		}
		return true;
	}

	final int getCount()
	{
		return this.properties.getCount();
	}

	final boolean hasChanges()
	{
		tika.words.internal.IntList2 visitedKeys;
		(visitedKeys = new tika.words.internal.IntList2()).add(3);
		visitedKeys.add(16);
		visitedKeys.add(19);
		ShapeProperties2 line;
		if ((line = (ShapeProperties2)this.getLocalProperty(18)) != null && line.isEmpty()) {
			visitedKeys.add(18);
		}
		ShapeProperties2 fill;
		if ((fill = (ShapeProperties2)this.getLocalProperty(15)) != null && fill.isEmpty()) {
			visitedKeys.add(15);
		}
		MeasureContext measure;
		if ((measure = (MeasureContext)this.getLocalProperty(17)) != null && measure.isEmpty()) {
			visitedKeys.add(17);
		}
		// A true result from mergeInto over the remaining keys is reported as a change.
		if (this.properties.mergeInto(visitedKeys.toArray(), (ItemList2)null)) {
			return true;
		}
		Run2 run;
		if ((run = (Run2)this.getLocalProperty(16)) != null) {
			// A local run counts as unchanged only while flag 14 is on, it equals any run the
			// parent holds, and it still has the generated placeholder form.
			if (!(boolean)this.getProperty(14)) {
				return true;
			}
			Object parentRun;
			if ((parentRun = this.properties.getParent().getChildList().getKey(16)) != null && !run.equals(parentRun)) {
				return true;
			}
			if (!this.matchesSimpleLabel(run)) {
				return true;
			}
		}
		ItemList2 child = this.properties.getSibling();
		ItemList2 parent = this.properties.getParent().getChildList().getSibling();
		// Between the sibling bags only the keys in compareKeys are compared.
		if (child != null && child.mergeInto(DataLabelOptions.compareKeys, parent)) {
			return true;
		}
		tika.words.internal.ExtensionList customMap;
		if ((customMap = (tika.words.internal.ExtensionList)this.getLocalProperty(19)) != null) {
			// Any extension entry other than the two identifiers used by this class counts as a
			// change.
			for (String s : (Iterable<String>)customMap.keys()) {
				if (tika.words.internal.StringUtil.equalsValue(s, "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}")) {
					continue;
				}
				if (tika.words.internal.StringUtil.equalsValue(s, "{C3380CC4-5D6E-409C-BE32-E72D297353CC}")) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	private Object memberwiseClone()
	{
		try {
			// The class implements Cloneable, so the checked exception is rewrapped as unchecked.
			return this.clone();
		}
		catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private ItemList2 properties = new PropertyBag2();
	/**
	 * Initialization order matters: defaultsOld is built first with a null-owner parent, then
	 * defaultsNew is built on a base whose parent is defaultsOld.
	 */
	private static DataLabelOptions defaultsOld = createBaseDefaults();
	private static DataLabelOptions defaultsNew = createShowAllDefaults();

	private static DataLabelOptions createShowAllDefaults()
	{
		// Starts from the base defaults and turns on flags 7 through 12; flag 14 stays off.
		DataLabelOptions o = createBaseDefaults();
		o.setProperty(7, true);
		o.setProperty(8, true);
		o.setProperty(9, true);
		o.setProperty(10, true);
		o.setProperty(11, true);
		o.setProperty(12, true);
		return o;
	}

	private static DataLabelOptions createBaseDefaults()
	{
		DataLabelOptions o = new DataLabelOptions();
		// The boolean keys get explicit false entries, so the unboxing casts elsewhere do not meet
		// a missing value on these instances.
		o.setProperty(1, false);
		o.setProperty(2, 0);
		o.setProperty(3, 0);
		o.setProperty(4, null);
		o.setProperty(5, null);
		o.setProperty(6, ",");
		o.setProperty(7, false);
		o.setProperty(8, false);
		o.setProperty(9, false);
		o.setProperty(10, false);
		o.setProperty(11, false);
		o.setProperty(12, false);
		o.setProperty(13, false);
		o.setProperty(14, false);
		o.setProperty(15, null);
		o.setProperty(16, null);
		o.setProperty(17, null);
		o.setProperty(18, null);
		o.setProperty(20, false);
		o.setProperty(19, null);
		return o;
	}

	/**
	 * Key 20 is the only sibling entry that hasChanges compares.
	 */
	private static int[] compareKeys = new int[] { 20 };

	/**
	 * Adapts a DataLabelOptions into the ChildHolder used as a bag's parent link; getChildList
	 * returns the owner's bag or null, and getNext returns a clone whose owner is a fresh copy
	 * made by copy, so the two holders do not share the owner's mutable values.
	 */
	static final class Holder implements ChildHolder, Cloneable
	{
		Holder(DataLabelOptions owner)
		{
			this.owner = owner;
		}

		@Override
		public final ItemList2 getChildList()
		{
			if (this.owner != null) {
				return this.owner.properties;
			}
			return null;
		}

		@Override
		public final ChildHolder getNext()
		{
			Holder h = (Holder)this.memberwiseClone();
			if (this.owner != null) {
				h.owner = this.owner.copy();
			}
			return h;
		}

		private Object memberwiseClone()
		{
			try {
				return this.clone();
			}
			catch (CloneNotSupportedException ex) {
				throw new IllegalStateException(ex);
			}
		}

		private DataLabelOptions owner;
	}
}
