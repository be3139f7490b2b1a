/*
 * Separator token for the character 'o', with the flag set true.
 */
package com.drarorel.tika.asp.words;

final class CharacterProperty extends CharSeparatorToken {
   CharacterProperty() {
      super('o', true);
   }
}
