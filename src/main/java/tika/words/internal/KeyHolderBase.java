/*
 * Holds an AlgorithmInfo and an optional parameter holder for a key, and guards access by the
 * thread mode seen at construction. The parameters are either passed in ready-made or built from
 * an AlgorithmSpec. An AlgorithmSpec is accepted only if its algorithm type is one of three
 * allowed variants, and its parameters are split into three components. Subclasses get checkThread
 * to reject use from a thread in a different mode, and clear to drop both references.
 */
package tika.words.internal;

import java.util.HashSet;
import java.util.Set;

public abstract class KeyHolderBase implements Pass {
    /**
     * Filled once at class load; createParams rejects any spec whose type is not in this set with
     * IllegalArgumentException.
     */
    private static final Set<KeyVariant> allowedTypes;

    static {
        allowedTypes = new HashSet<KeyVariant>(3);

        allowedTypes.add(KeyTypes.PRIMARY);
        allowedTypes.add(KeyTypes.SECONDARY);
        allowedTypes.add(HtmlVisitor.KEY_TYPE);
    }

    // Thread mode at creation time; access from a thread in another mode is rejected.
    private final boolean threadKey = ThreadModeRegistry.isRestrictedMode();

    private AlgorithmInfo key;
    private IAttrHolder params;

    KeyHolderBase(AlgorithmInfo key, IAttrHolder params) {
        this.key = key;
        this.params = params;
    }

    KeyHolderBase(AlgorithmInfo key, AlgorithmSpec algorithmSpec) {
        this.key = key;
        this.params = createParams(algorithmSpec);
    }

    private static IAttrHolder createParams(AlgorithmSpec algorithmSpec) {
        if (!allowedTypes.contains(algorithmSpec.getAlgorithmType())) {
            throw new IllegalArgumentException("Unknown algorithm type: " + algorithmSpec.getAlgorithmType());
        }

        // An allowed type with unsupported parameters is not an error: params stays null, so
        // callers of getParams must handle null.
        if (ParameterSupport.isSupported(algorithmSpec.getParameters())) {
            ParameterComponents params = ParameterComponents.from(algorithmSpec.getParameters());
            return new IAttrHolder(params.getFirstComponent(), params.getSecondComponent(), params.getThirdComponent());
        } else {
            return null;
        }
    }

    @Override
    public AlgorithmInfo getKey() {
        return key;
    }

    public IAttrHolder getParams() {
        return params;
    }

    protected final void checkThread() {
        if (threadKey != ThreadModeRegistry.isRestrictedMode()) {
            throw new KeyAccessError("No access to key in current thread.");
        }
    }

    protected final void clear() {
        key = null;
        params = null;
    }
}
