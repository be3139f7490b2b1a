package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Signers are kept both in arrival order and grouped by signer identifier.
 */
public final class SignerStore implements SignerIterable<SignerInfoHolder> {
    private List signerList = new ArrayList();
    private Map signerMap = new HashMap();

    /**
     * basic constructor - construct from a collection of signer infos.
     *
     * @param signerList signers
     */
    public SignerStore(Collection<SignerInfoHolder> signerList) {
        // Signers with equal identifiers share one list, in input order; duplicates are kept. A
        // null collection throws NullPointerException.
        for (Iterator it = signerList.iterator(); it.hasNext(); ) {
            SignerInfoHolder signer = (SignerInfoHolder) it.next();
            SignerIdentifier  sid = signer.getSignerId();
            ArrayList  list = (ArrayList) this.signerMap.get(sid);
            if (list == null) {
                list = new ArrayList(1);
                this.signerMap.put(sid, list);
            }
            list.add(signer);
        }
        // A copy, so later changes to the caller's collection do not affect the store.
        this.signerList       = new ArrayList(signerList);
    }

    /**
     * Return a copy of all the signers in this store.
     *
     * @return a collection of SignerInfoHolder objects.
     */
    public final Collection<SignerInfoHolder> getSigners() {
        return new ArrayList(this.signerList);
    }

    /**
     * return an iterator for the signer information in this object.
     *
     * @return an iterator of SignerInfoHolder
     */
    @Override
    public final Iterator<SignerInfoHolder> iterator() {
        // Iterates a fresh copy, so removing through this iterator leaves the store unchanged.
        return getSigners().iterator();
    }
}
