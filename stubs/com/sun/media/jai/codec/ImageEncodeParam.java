/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.codec;

/** The settings an ImageEncoder writes with. */
public interface ImageEncodeParam {
}
