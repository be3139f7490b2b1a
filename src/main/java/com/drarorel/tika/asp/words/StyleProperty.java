package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class StyleProperty extends CssDeclaration {
  private String name;

  /**
   * The other constructors delegate here. The value and the important flag are handed to
   * CssDeclaration, and only the name is kept in this class.
   */
  StyleProperty(String name, CssPropertyValue value, boolean important) {
    super(value, important);
    StringUtil2.isNotEmpty(name);
    MessageFormatter.areEqual(name, MessageFormatter.normalize(name));
    if (!value.isIdentList()) {
      value.isSingleKeyword();
    }

    this.name = name;
  }

  StyleProperty(String name, CssPropertyValue value) {
    this(name, value, false);
  }

  private StyleProperty(String name, CssValue term, boolean important) {
    this(name, new CssPropertyValue(term), false);
  }

  StyleProperty(String name, CssValue term) {
    this(name, term, false);
  }

  @Override
  final String getName() {
    return this.name;
  }
}
