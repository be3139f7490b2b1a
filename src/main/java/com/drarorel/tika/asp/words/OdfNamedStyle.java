/*
 * Stores the two names of a registry entry; types such as FamilyStyle build on it and add a
 * family, which the registry reads through a cast.
 */
package com.drarorel.tika.asp.words;

/**
 * Base for registry entries. The name is the lookup key; OdfStyleRegistry never reads displayName.
 */
class OdfNamedStyle {
    final String getName() { return name; }
    final void setName(String value) { name = value; }

    final String getDisplayName() { return displayName; }
    final void setDisplayName(String value) { displayName = value; }

    /**
     * Null is allowed here; StyleCollection then leaves the style out of its name index.
     */
    private String name;
    private String displayName;
}
