/*
 * Caches one CaseChar per character so that valueOf hands back a shared instance, with every cache
 * read and write done under a single lock. As a CharCursor it moves by changing case: getNext
 * gives the upper-case form and getPrevious the lower-case form. Those moves build new instances
 * that bypass the cache.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.HashMap;
import java.util.Map;

public final class CaseChar implements CharCursor {
    private char value;

    private CaseChar(char character) {
        this.value = character;
    }

    /**
     * Thread-safe factory, because the check against the cache and the insert happen under
     * cacheLock. Repeat calls for the same character return the same object.
     */
    public static CaseChar valueOf(char character) {
        synchronized (cacheLock) {
            Ref oldCaseCharRef = new Ref((Object) null);
            // When lookup reports no hit, a new instance is created and stored. Otherwise the
            // instance it wrote into the Ref is returned.
            boolean needsUpdate = !NodeUtils.lookup(cache,
                    character, oldCaseCharRef);
            CaseChar oldCaseChar = (CaseChar) oldCaseCharRef.get();
            if (needsUpdate) {
                oldCaseChar = new CaseChar(character);
                cache.put(character, oldCaseChar);
            }

            return oldCaseChar;
        }
    }

    @Override
    public final char getChar() {
        return this.value;
    }

    @Override
    public final CharCursor getNext() {
        return this.toUpperCaseChar();
    }

    private CaseChar toUpperCaseChar() {
        return new CaseChar(Character.toUpperCase(this.value));
    }

    @Override
    public final CharCursor getPrevious() {
        return this.toLowerCaseChar();
    }

    private CaseChar toLowerCaseChar() {
        return new CaseChar(Character.toLowerCase(this.value));
    }

    public final char getChar2() {
        return this.value;
    }

    /**
     * Only accessed inside synchronized(cacheLock), which keeps the HashMap consistent across
     * threads.
     */
    private static Map<Character, CaseChar> cache = new HashMap();
    private static Object cacheLock = new Object();
}
