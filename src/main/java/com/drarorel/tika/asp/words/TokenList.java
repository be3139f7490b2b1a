/*
 * Ordered, iterable token list backed by an ArrayList, with append, indexed access and removal.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

class TokenList implements Iterable<Token> {
   private ArrayList<Token> tokens;

   TokenList() {
      this.tokens = new ArrayList();
   }

   TokenList(TokenList other) {
      this.tokens = NodeUtils.toList(other);
   }

   @Override
   public Iterator<Token> iterator() {
      return this.tokens.iterator();
   }

   final void add(Token token) {
      NodeUtils.add(this.tokens, token);
   }

   final void removeAt(int index) {
      // Later tokens shift down by one index.
      this.tokens.remove(index);
   }

   final void clear() {
      this.tokens.clear();
   }

   final void removeTrailingWhitespace() {
      // Pops trailing type 18 tokens, the type CssLexer gives to whitespacePattern matches, until
      // the last token differs or the list is empty.
      while(this.tokens.size() > 0 && this.get(this.tokens.size() - 1).getType() == 18) {
         this.tokens.remove(this.tokens.size() - 1);
      }

   }

   final int getCount() {
      return this.tokens.size();
   }

   final Token get(int index) {
      return this.tokens.get(index);
   }
}
