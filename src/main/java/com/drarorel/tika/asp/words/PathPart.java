/*
 * Base for one segment of a parsed sequence; each subclass emits itself to a
 * ResourceRelationWriter in apply.
 */
package com.drarorel.tika.asp.words;

abstract class PathPart {
    abstract void apply(ResourceRelationWriter writer);
}
