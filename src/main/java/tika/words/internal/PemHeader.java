/*
 * Header entry for PEM output whose equality and hash ignore all state, so every instance equals
 * every other and all share one hash.
 */
package tika.words.internal;

public final class PemHeader {

    @Override
    public final int hashCode() {
        int code;
        // hashOf(null) returns 1, so the result is 1 + 31 * 1 = 32 for every instance.
        code = hashOf(null);
        return code + (31 * hashOf(null));
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof PemHeader)) {
            return false;
        }
        PemHeader other;
        other = (PemHeader) o;
        // equalsNullable(null, null) is true, so this condition never holds and any PemHeader
        // equals this one.
        if(other != this && (!equalsNullable(null, null) || !equalsNullable(null, null))) {
            return false;
        }
        return true;
    }

    private static int hashOf(String str) {
        if(str == null) {
            return 1;
        }
        return str.hashCode();
    }

    private static boolean equalsNullable(String obj1, String obj2) {
        if(obj1 == obj2) {
            return true;
        }
        if(obj1 != null && obj2 != null) {
            return obj1.equals(obj2);
        }
        return false;
    }

}
