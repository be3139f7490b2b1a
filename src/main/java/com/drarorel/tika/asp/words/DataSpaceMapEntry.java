/*
 * Pairs a data space name with the list of reference names mapped to it, which starts empty.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Used by the mapping of data spaces.
 */
final class DataSpaceMapEntry {
    /**
     * Compared with "StrongEncryptionDataSpace" when checking for strong encryption.
     */
    String dataSpaceName;
    ArrayList<String> referenceNames = new ArrayList<String>();
}
