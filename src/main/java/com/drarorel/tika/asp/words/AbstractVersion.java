/*
 * Holds a three-part version number and orders versions by major, then minor, then patch. The
 * first part for which NodeUtils.compare is nonzero decides. compareTo casts its argument and
 * defers to compare, so passing an object of another type throws ClassCastException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class AbstractVersion implements Comparable {
    private int major;
    private int minor;
    private int patch;

    protected AbstractVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public final int compare(AbstractVersion other) {
        // A null argument sorts below every version.
        if (other == null) {
            return 1;
        } else {
            int result;
            // Example: 2.0.0 against 1.9.9 is decided by the major parts alone, and minor and
            // patch are never compared.
            if ((result = NodeUtils.compare(this.major, other.major)) != 0) {
                return result;
            } else if ((result = NodeUtils.compare(this.minor, other.minor)) != 0) {
                return result;
            } else {
                return NodeUtils.compare(this.patch, other.patch);
            }
        }
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    protected final int getMajor() {
        return this.major;
    }

    protected final int getMinor() {
        return this.minor;
    }

    protected final int getPatch() {
        return this.patch;
    }

    @Override
    public int compareTo(Object other) {
        return this.compare((AbstractVersion)other);
    }
}
