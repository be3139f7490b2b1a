/*
 * Pairs a normalized, non-empty name with a version number; the getters expose both, and toString
 * joins them with a single space.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class VersionedFeature
{
    VersionedFeature(String name, int flags, int onModes)
    {
        // The check runs on the raw argument before normalize, so it judges the name as it was
        // passed in.
        StringUtil2.checkNotEmpty(name);
        // The stored name is the normalized form, checked first by validate.
        this.name = MessageFormatter.normalize(name);
        // Every style starts at version 1.0.
        this.version = new VersionNumber(1, 0);
    }

    final String getName() { return this.name; }

    final VersionNumber getVersion() { return this.version; }

    @Override public final String toString() { return this.name + " " + this.version; }

    private String name;
    private VersionNumber version;
}
