package com.drarorel.tika.asp.words.internal;

/**
 * Interface that allows a receiver to access the SecurityContext being used.
 */
public interface ContextHolder {
    SecurityContext getContext();
}
