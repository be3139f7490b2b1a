package com.drarorel.tika.asp.words;

/**
 * Declares nothing beyond Selector and serves only as a common abstract base.
 */
abstract class AbstractTermBase extends Selector {
}
