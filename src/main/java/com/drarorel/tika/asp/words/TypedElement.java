/*
 * A FormattingPropertiesReader built from either a compound file or a binary reader, whose
 * readType always returns element type 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 * A formatting properties reader whose element type is 2.
 */
final class TypedElement extends FormattingPropertiesReader {
  TypedElement(CompoundFile document) throws Exception {
    super(document);
  }

  TypedElement(BinaryReader reader) throws Exception {
    super(reader);
  }

  @Override
  final int readType() {
    return 2;
  }
}
