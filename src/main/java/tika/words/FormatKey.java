/*
 * Builds value keys that group seven property objects and a keepLines flag. The keys are compared
 * field by field and hashed through HashedValue. create returns the shared EMPTY key when nothing
 * is set. Otherwise it fills a new key through private setters that call ensureMutable, then
 * interns the key in the owner's cache so that equal keys resolve to one instance. equals uses
 * sameHash as a quick reject before comparing fields.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class FormatKey extends HashedValue {
	private FormatKey(Owner freezable) {
		super(freezable);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;

		// Once sameHash passes, obj is cast to FormatKey and every field is compared with
		// CollectionUtil.areEqual, with keepLines compared directly.
		if (!sameHash(obj))
			return false;

		FormatKey other = (FormatKey) obj;
		return (CollectionUtil.areEqual(tabs, other.tabs)
			&& CollectionUtil.areEqual(borders, other.borders) 
			&& CollectionUtil.areEqual(shading, other.shading)
			&& CollectionUtil.areEqual(numbering, other.numbering) 
			&& CollectionUtil.areEqual(spacing, other.spacing)
			&& CollectionUtil.areEqual(indent, other.indent)
			&& CollectionUtil.areEqual(justification, other.justification)
			&& keepLines == other.keepLines);
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	
	@Override
	protected final void hashFields() {
		hashObject(tabs);
		hashObject(borders);
		hashObject(shading);
		hashObject(numbering);
		hashObject(spacing);
		hashObject(indent);
		hashObject(justification);
		hashBoolean(keepLines);
	}

	final BorderStyle getTabs() {
		return tabs;
	}

	private void setTabs(BorderStyle value) {
		ensureMutable();
		tabs = value;
	}

	final FormatSource getBorders() {
		return borders;
	}

	private void setBorders(FormatSource borders) {
		ensureMutable();
		this.borders = borders;
	}

	final ReflectionParams getShading() {
		return shading;
	}

	private void setShading(ReflectionParams value) {
		ensureMutable();
		shading = value;
	}

	final SoftEdgeParams getNumbering() {
		return numbering;
	}

	private void setNumbering(SoftEdgeParams value) {
		ensureMutable();
		numbering = value;
	}

	final ShapeProps getSpacing() {
		return spacing;
	}

	private void setSpacing(ShapeProps value) {
		ensureMutable();
		spacing = value;
	}

	final Scene3D getIndent() {
		return indent;
	}

	private void setIndent(Scene3D value) {
		ensureMutable();
		indent = value;
	}

	final NameTable getJustification() {
		return justification;
	}

	private void setJustification(NameTable value) {
		ensureMutable();
		justification = value;
	}

	final boolean isKeepLines() {
		return keepLines;
	}

	private void setKeepLines(boolean value) {
		ensureMutable();
		keepLines = value;
	}

	/**
	 * Returns true when any of tabs, borders, shading, numbering or spacing is non-null; indent,
	 * justification and keepLines are not read here.
	 */
	final boolean hasProperties() {
		if (tabs == null && borders == null && shading == null && numbering == null && spacing == null)
			return false;
		return true;
	}

	static FormatKey create(Owner owner, BorderStyle tabs, FormatSource borders, ReflectionParams shading,
							SoftEdgeParams numbering, ShapeProps spacing, Scene3D indent, NameTable justification,
							boolean keepLines) {
		// When all seven values are null and keepLines is false the shared EMPTY key is
		// returned.
		if (tabs == null && borders == null && shading == null && numbering == null && spacing == null
			&& indent == null && justification == null && !keepLines)
			return EMPTY;

		// The setters are private, so create is the only path that fills a key.
		FormatKey key = new FormatKey(owner);

		key.setTabs(tabs);
		key.setBorders(borders);
		key.setShading(shading);
		key.setNumbering(numbering);
		key.setSpacing(spacing);
		key.setIndent(indent);
		key.setJustification(justification);
		key.setKeepLines(keepLines);

		// intern may return a different but equal instance, so callers must use the returned key
		// rather than the one built here.
		return intern(key);
	}

	/**
	 * EMPTY is the shared key that create returns when every argument is unset.
	 */
	static FormatKey EMPTY;

	// 从所有者的缓存中取出相等的实例，若没有则放入本实例
	private static FormatKey intern(FormatKey key) {
		// A key with no owner, or a frozen key, is returned unchanged and never enters a cache.
		if (key.getOwner() == null || key.isFrozen())
			return key;

		FormatKey existing;
		// The first equal key to arrive becomes the canonical entry, and later equal keys resolve
		// to it.
		if ((existing = CollectionUtil.get(key.getOwner().internCache, key)) == null) {
			existing = key;
			CollectionUtil.put(key.getOwner().internCache, key, existing);
		}

		return existing;
	}

	static {
		// EMPTY has a null owner, so intern would return it as it is.
		EMPTY = new FormatKey(null);
		EMPTY.hashCode();
	}

	private BorderStyle tabs;
	private FormatSource borders;
	private ReflectionParams shading;
	private SoftEdgeParams numbering;
	private ShapeProps spacing;
	private Scene3D indent;
	private NameTable justification;
	private boolean keepLines;
}
