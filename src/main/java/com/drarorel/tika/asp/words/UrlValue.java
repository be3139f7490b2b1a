/*
 * CSS value of type 6 holding a URL string, which appendTo writes out as url('...') with the
 * stored URL between the quotes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class UrlValue extends CssValue {
   private String url;

   UrlValue(String url) {
      super(6, url);
      this.url = url;
   }

   @Override
   final void appendTo(StringBuilder builder) {
      NodeUtils.append(builder, MessageFormatter.format("url('{0}')", this.url));
   }

   final String getValue() {
      return this.url;
   }
}
