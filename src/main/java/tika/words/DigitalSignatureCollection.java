package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of signatures.
 */
public class DigitalSignatureCollection implements Iterable<DigitalSignature> {
    ///#region Public
    /**
     * Checks if all signatures in collection are valid.
     * 
     * @return True if all signatures in collection are valid.
     */
    public boolean isValid() {
        // An empty collection counts as valid.
        for (DigitalSignature sig : signatures) {
            if (!sig.isValid())
                return false;
        }

        return true;
    }

    /**
     * Gets the number of digital signatures in collection.
     * 
     * @return Number of signatures in collection.
     */
    public int getCount() {
        return signatures.size();
    }

    /**
     * Gets {@link DigitalSignature} object at particular index.
     * @param index Digital signature index.
     * @return The {@link DigitalSignature} object at the given index.
     */
    public DigitalSignature get(int index) { return signatures.get(index); }

    /**
     * Gets an enumerator that iterates through the collection.
     * @return An iterator that can be used to iterate through the collection.
     */
    @Override
    public Iterator<DigitalSignature> iterator(){
        return signatures.iterator();
    }

    ///#endregion

    ///#region Internal
    final void add(DigitalSignature sig) {
        // Every signature is kept in insertion order. Those flagged revoked, and others with a non-empty
        // primary digest, are also indexed, keyed by their primary digest.
        tika.words.internal.CollectionUtil.add(signatures, sig);
        if (sig.isRevoked() || !sig.getPrimaryDigest().equals(tika.words.internal.BinaryAttrValue.EMPTY)) {
            signaturesById.put(sig.getPrimaryDigest(), sig);
        }
    }

    final DigitalSignature findById(String id)
    {
        // A null or empty id returns null without a lookup.
        if (!tika.words.internal.StringUtil.isNotEmpty(id))
            return null;

        // The id is wrapped as a BinaryAttrValue to match the keys stored by add, so only signatures
        // indexed there can be found here.
        return signaturesById.get(new tika.words.internal.BinaryAttrValue(id));
    }

    ///#endregion

    ///#region Private Members
    private ArrayList<DigitalSignature> signatures = new ArrayList<DigitalSignature>();
    private tika.words.internal.OrderedDictionary<DigitalSignature> signaturesById = new tika.words.internal.OrderedDictionary<DigitalSignature>();

    ///#endregion
}
