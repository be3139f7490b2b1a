/*
 * Holds seven style-related keys plus a flag as a value object that is compared and hashed by
 * those eight members. Apart from EMPTY, instances are built only through create. create returns
 * the shared EMPTY for an all-null, unflagged set; otherwise it fills a new bundle through its
 * private setters and interns it in the owner's propertyCache. Each setter first calls
 * checkNotFrozen, and interning is skipped once a bundle is frozen.
 */
package com.drarorel.tika.asp.words;


final class StyleKeyBundle extends PropertiesBase {
    private StyleKeyBundle(LayoutPropertyPools docContext) {
        super(docContext);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // The cast below relies on isEquivalent having returned false for any object that is not a
        // StyleKeyBundle.
        if (!isEquivalent(obj))
            return false;

        StyleKeyBundle bundle = (StyleKeyBundle) obj;

        // Keys are compared with NodeUtils.objectsEqual and the flag by value.
        return NodeUtils.objectsEqual(fontKey, bundle.fontKey) && NodeUtils.objectsEqual(paraKey, bundle.paraKey) && NodeUtils.objectsEqual(frameKey, bundle.frameKey) && NodeUtils.objectsEqual(tabKey, bundle.tabKey)
                && NodeUtils.objectsEqual(shadingKey, bundle.shadingKey) && NodeUtils.objectsEqual(borderKey, bundle.borderKey) && NodeUtils.objectsEqual(listKey, bundle.listKey) && flagged == bundle.flagged;
    }

    private LineFormat fontKey;
    private FormatSource paraKey;
    private ReflectionEffect frameKey;
    private EffectAttribute tabKey;
    private ShadowEffect shadingKey;
    private Scene3D borderKey;
    private Shape3DProperties listKey;
    private boolean flagged;

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Adds the same eight members that equals compares, so equal bundles contribute the same
     * values to the hash.
     */
    @Override
    protected final void addHashFields() {
        addHashObject(fontKey);
        addHashObject(paraKey);
        addHashObject(frameKey);
        addHashObject(tabKey);
        addHashObject(shadingKey);
        addHashObject(borderKey);
        addHashObject(listKey);
        addHashBoolean(flagged);
    }

    final LineFormat getFontKey() {
        return fontKey;
    }

    private void setFontKey(LineFormat value) {
        this.checkNotFrozen();
        fontKey = value;
    }

    final FormatSource getParaKey() {
        return paraKey;
    }

    private void setParaKey(FormatSource value) {
        this.checkNotFrozen();
        paraKey = value;
    }

    final ReflectionEffect getFrameKey() {
        return frameKey;
    }

    private void setFrameKey(ReflectionEffect value) {
        this.checkNotFrozen();
        frameKey = value;
    }

    final EffectAttribute getTabKey() {
        return tabKey;
    }

    private void setTabKey(EffectAttribute value) {
        this.checkNotFrozen();
        tabKey = value;
    }

    final ShadowEffect getShadingKey() {
        return shadingKey;
    }

    private void setShadingKey(ShadowEffect value) {
        this.checkNotFrozen();
        shadingKey = value;
    }

    final Scene3D getBorderKey() {
        return borderKey;
    }

    private void setBorderKey(Scene3D value) {
        this.checkNotFrozen();
        borderKey = value;
    }

    final Shape3DProperties getListKey() {
        return listKey;
    }

    private void setListKey(Shape3DProperties value) {
        this.checkNotFrozen();
        listKey = value;
    }

    final boolean isFlagged() {
        return flagged;
    }

    private void setFlagged(boolean value) {
        this.checkNotFrozen();
        flagged = value;
    }

    /**
     * Only the first five keys are checked; borderKey, listKey and flagged do not count here.
     */
    final boolean hasAnyKey() {
        return (fontKey != null || paraKey != null || frameKey != null || tabKey != null || shadingKey != null);
    }

    static StyleKeyBundle create(LayoutPropertyPools docContext, LineFormat fontKey, FormatSource paraKey, ReflectionEffect frameKey, EffectAttribute tabKey, ShadowEffect shadingKey, Scene3D borderKey, Shape3DProperties listKey, boolean flagged) {
        // With every key null and flagged false, the shared EMPTY is returned.
        if (fontKey == null && paraKey == null && frameKey == null && tabKey == null && shadingKey == null && borderKey == null && listKey == null && !flagged)
            return EMPTY;

        StyleKeyBundle bundle = new StyleKeyBundle(docContext);

        bundle.setFontKey(fontKey);
        bundle.setParaKey(paraKey);
        bundle.setFrameKey(frameKey);
        bundle.setTabKey(tabKey);
        bundle.setShadingKey(shadingKey);
        bundle.setBorderKey(borderKey);
        bundle.setListKey(listKey);
        bundle.setFlagged(flagged);

        return intern(bundle);
    }

    private static StyleKeyBundle intern(StyleKeyBundle bundle) {
        // A bundle without an owner has no cache to use, and a frozen one is returned as it is.
        if (bundle.getOwner() == null || bundle.isFrozen()) {

            return bundle;
        }

        // The first bundle stored for a given set of values becomes the shared one; an equal
        // bundle created later for the same owner gets that instance back, and the new one is
        // dropped.
        StyleKeyBundle existingBundle = NodeUtils.getFromMap(bundle.getOwner().propertyCache, bundle);
        if (existingBundle == null) {
            existingBundle = bundle;
            NodeUtils.putInMap(bundle.getOwner().propertyCache, bundle, existingBundle);
        }

        return existingBundle;
    }

    /**
     * The shared result of create for the all-empty case, built with a null context.
     */
    static StyleKeyBundle EMPTY = new StyleKeyBundle(null);

    // Computes the shared empty instance's hash up front.
    static {
        EMPTY.hashCode();
    }
}
