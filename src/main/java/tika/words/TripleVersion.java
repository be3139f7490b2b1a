package tika.words;

import tika.words.internal.CollectionUtil;

/**
 *Represents a major.minor.patch style of version.  This allows any inherited 
 *classes with the version ordinal to be compared to another.
 */
abstract class TripleVersion implements Comparable {
    private int major;
    private int minor;
    private int patch;
    
    /**
     * Versions are ordered by major, then minor, then patch. For example, 1.10.0 is higher than
     * 1.9.5.
     */
    protected TripleVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
    
    /**
     *Compares another version object to this one.  A null version counts as
     *lower than this one.
     *@param oi The other object to compare
     *@return 0 if the two versions are equal, positive if this one is higher
     *or negative if "that" is higher
     */
    public final int compareVersion(TripleVersion oi) {
        // A null version always compares as lower.
        if(oi == null) {
            return 1;
        }
        int majorCompare = CollectionUtil.compare(this.major, oi.major);
        if(majorCompare != 0) {
            return majorCompare;
        }
        int minorCompare = CollectionUtil.compare(this.minor, oi.minor);
        if(minorCompare != 0) {
            return minorCompare;
        }
        return CollectionUtil.compare(this.patch, oi.patch);
    } 
    
    @Override
    public String toString() {
        // Prints the parts with dots, for example "1.2.3".
        return major + "." + minor + "." + patch;
    }
    
    protected final int getMajor() {
        return major;
    }
    
    protected final int getMinor() {
        return minor;
    }
    
    protected final int getPatch() {
        return patch;
    }

    @Override
    public int compareTo(Object t) {
        // A non-TripleVersion argument throws ClassCastException; null gives 1.
        return compareVersion((TripleVersion)t);
    }
}
