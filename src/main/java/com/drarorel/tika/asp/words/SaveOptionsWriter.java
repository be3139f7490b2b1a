/*
 * Saves from a document shape state and returns the output parameters.
 */
package com.drarorel.tika.asp.words;

interface SaveOptionsWriter {

	SaveOutputParameters save(DocumentShapeState state) throws Exception;
}
