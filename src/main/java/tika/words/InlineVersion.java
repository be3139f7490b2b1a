package tika.words;

/**
 *A major.minor.patch version.  The version with all parts at Integer.MAX_VALUE
 *prints as "inline".
 */
final class InlineVersion extends TripleVersion {
    /**
     *Creates a version from its three parts.
     *@param major The major portion of the version number
     *@param minor The minor portion of the version number
     *@param patch The patch portion of the version number
     */
    InlineVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }
    
    @Override
    public final String toString() {
        // Only the all-MAX_VALUE version, MAX_VERSION, prints as "inline".
        if(this.getMajor() == Integer.MAX_VALUE && 
                this.getMinor() == Integer.MAX_VALUE && 
                this.getPatch() == Integer.MAX_VALUE) {
            return "inline";
        }
        return this.getMajor() + "." + this.getMinor() + 
                "." + this.getPatch();
    }
    
    /**
     * Adds the versions part by part, with each part clamped on its own.
     */
    final InlineVersion plus(InlineVersion rhs) {
        int major = addClamped(this.getMajor(), rhs.getMajor());
        int minor = addClamped(this.getMinor(), rhs.getMinor());
        int patch = addClamped(this.getPatch(), rhs.getPatch());
        return new InlineVersion(major, minor, patch);
    }
    
    private static int addClamped(int v1, int v2) {
        int addNum = v1 + v2;
        // Any negative sum becomes MAX_VALUE. This covers overflow, where MAX_VALUE + 1 wraps
        // negative, and sums of negative parts.
        if(addNum < 0) {
            return Integer.MAX_VALUE;
        }
        return addNum;
    }
    
    /**
     * This is the one version that prints as "inline"; any overflowing plus moves parts toward it.
     */
    static InlineVersion MAX_VERSION = new InlineVersion(Integer.MAX_VALUE, 
            Integer.MAX_VALUE, Integer.MAX_VALUE);
    static InlineVersion ZERO_VERSION = new InlineVersion(0, 0, 0);
}
