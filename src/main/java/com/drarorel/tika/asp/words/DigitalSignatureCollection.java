package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.KeyedValueMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Signatures in the order they were added, plus an ID lookup holding those whose timestamp was
 * verified or whose ID is not empty.
 */
public class DigitalSignatureCollection implements Iterable<DigitalSignature> {

    /**
     * Indicates if all signatures in this document are valid.
     */
    public boolean isValid() {
        // An empty collection counts as valid.
        for (DigitalSignature signature : signatures) {
            if (!signature.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the number of digital signatures.
     * @return int
     */
    public int getCount() {
        return signatures.size();
    }

    /**
     * Returns the digital signature specified by index.
     * @param index int
     * @return DigitalSignature
     */
    public DigitalSignature get(int index) {
        return signatures.get(index);
    }

    /*packageInternal*/
    final void add(DigitalSignature signature) {
        // Every signature is listed. Timestamp-verified ones, and others with a non-empty ID, become
        // findable by ID.
        NodeUtils.addItem(signatures, signature);
        if (signature.isTimestampVerified() || !signature.getSignatureId().equals(ClassId.EMPTY)) {
            signatureIndex.put(signature.getSignatureId(), signature);
        }
    }

    /**
     * Finds a signature by its ID.
     *
     * @param id The ID of the signature.
     * @return The digital signature, or null if the ID is empty.
     */
    /*packageInternal*/
    final DigitalSignature findById(String id) {
        // Null or empty IDs return null without building a ClassId.
        if (!StringUtil2.isNotEmpty(id)) {
            return null;
        }

        return signatureIndex.get(new ClassId(id));
    }

    /**
     * Enables the enumeration of signatures.
     *
     * @return Enumerator object for signatures.
     */
	@Override
	public Iterator<DigitalSignature> iterator() {
		return signatures.iterator();
	}

    private ArrayList<DigitalSignature> signatures = new ArrayList<DigitalSignature>();
    private KeyedValueMap<DigitalSignature> signatureIndex = new KeyedValueMap<DigitalSignature>();
}
