/*
 * Interns chars as shared CachedChar objects: valueOf checks a static map under a lock and adds a
 * new instance on a miss, so every request for the same char returns one object.
 */
package tika.words.internal;

import gti.cn.tika.words.ref.Ref;

import java.util.HashMap;
import java.util.Map;

public final class CachedChar implements CharNode {


    private CachedChar(char value) {
        this.value = value;
    }
    private char value;

    public static CachedChar valueOf(char ch) {
        CachedChar result = null;

        synchronized(cacheLock) {
            Ref<CachedChar> instance = new Ref<CachedChar>(null);

            // lookup fills instance with any stored entry and reports whether the key was present;
            // on a miss the new object is stored before it is returned, so valueOf('x') twice
            // gives the same instance.
            boolean status = CollectionUtil.lookup(cache, ch, instance);

            CachedChar c = instance.get();

            if (!status) {
                c = new CachedChar(ch);
                cache.put(ch, c);
            }

            result = c;

        } // synchronized(cacheLock)

        return result;
    }

    public final char getChar() {
        return value;
    }

    /**
     * Builds a fresh uppercase instance without using the cache, so 'a' gives a new 'A' that is
     * not the object valueOf('A') returns; getPrevious does the same with lowercase.
     */
    public final CharNode getNext() {
        return toUpperCaseChar();
    }

    private CachedChar toUpperCaseChar() {
        return new CachedChar(Character.toUpperCase(value));
    }

    public final CharNode getPrevious() {
        return toLowerCaseChar();
    }

    private CachedChar toLowerCaseChar() {
        return new CachedChar(Character.toLowerCase(value));
    }

    public final char charValue() {
        return value;
    }

    private static Map<Character, CachedChar> cache = new HashMap<Character, CachedChar>();

    private static Object cacheLock = new Object();
}
