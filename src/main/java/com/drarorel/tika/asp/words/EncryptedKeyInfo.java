/*
 * Holds the three byte arrays of one encrypted key entry, filled while the constructor walks an
 * XML reader. Each node that the inherited readAttribute does not accept is matched by local name
 * against a fixed table, and its value is parsed into bytes by NodeUtils.parseBytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class EncryptedKeyInfo extends EncryptionParameters {
   private byte[] verifierHashInput;
   private byte[] verifierHashValue;
   private byte[] encryptedKey;
   final byte[] getVerifierHashInput() {
      return this.verifierHashInput;
   }

   final byte[] getVerifierHashValue() {
      return this.verifierHashValue;
   }

   final byte[] getEncryptedKey() {
      return this.encryptedKey;
   }

   /**
    * Reads until read() returns false. A repeated element overwrites the earlier array. A node
    * whose name is not in the table throws IllegalStateException, which aborts construction.
    */
   EncryptedKeyInfo(XmlReader reader) {

      while(reader.read()) {
         if (!this.readAttribute(reader)) {
            switch(tagNames.indexOf(reader.getLocalName())) {
               case 0:
                  this.verifierHashInput = NodeUtils.parseBytes(reader.getValue());
                  break;
               case 1:
                  this.verifierHashValue = NodeUtils.parseBytes(reader.getValue());
                  break;
               case 2:
                  this.encryptedKey = NodeUtils.parseBytes(reader.getValue());
                  break;
               default:
                  throw new IllegalStateException(new StringBuilder("Unknown tag name: ").append(reader.getLocalName()).toString());
            }
         }
      }

   }

   /**
    * Positions 0, 1 and 2 in this table select the switch cases in the constructor, so the order
    * of the names must stay in step with those cases.
    */
   private static final KeywordTable tagNames = new KeywordTable("encryptedVerifierHashInput", "encryptedVerifierHashValue", "encryptedKeyValue");
}
