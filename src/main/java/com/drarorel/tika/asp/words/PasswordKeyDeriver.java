/*
 * Derives a key by iterated hashing, either from a password or from a block index. Each derive
 * call first copies keySize, spinCount and salt from a template object, falling back to 4, 50000
 * and the 16-byte default salt. It then builds a salt-prefixed input and passes it to hashKey. A
 * static table maps algorithm names to numeric ids.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.CryptoUtils;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamBuffer;

final class PasswordKeyDeriver implements Cloneable {
   byte[] salt;
   int keySize;
   int spinCount;
   // Placeholder default salt (16 bytes).
   private static byte[] defaultSalt = new byte[16];
   byte[] key;
   private static FontTable algorithmIds;

   /**
    * Builds a 32-byte input with the salt at offset 0 and the IntParser.toText text of blockIndex
    * at offset 16; unused bytes stay zero. Salt bytes past 16 are overwritten by the block text. A
    * salt longer than 32 bytes, or block text longer than 16 bytes, makes arraycopy throw.
    */
   final void deriveKeyForBlock(int blockIndex, PasswordKeyDeriver algorithm) {
      this.keySize = algorithm.keySize > 0 ? algorithm.keySize : 4;
      this.spinCount = algorithm.spinCount > 0 ? algorithm.spinCount : 50000;
      this.salt = algorithm.salt != null ? algorithm.salt : defaultSalt;
      byte[] iterator = new byte[32];
      System.arraycopy(this.salt, 0, iterator, 0, this.salt.length);
      String blockKey = IntParser.toText(blockIndex);
      byte[] blockKeyBytes;
      System.arraycopy(blockKeyBytes = Encodings.getDefault().getBytes(blockKey), 0, iterator, 16, blockKeyBytes.length);
      // keySize is passed as hashKey's algorithm id, where it only decides between the SHA-512
      // hasher and the other hasher.
      this.key = hashKey(this.keySize, iterator, this.spinCount);
   }

   /**
    * The input is exactly 16 bytes plus the encoded password, with the password at offset 16. A
    * salt longer than that whole length makes arraycopy throw.
    */
   final void deriveKeyFromPassword(String password, PasswordKeyDeriver algorithm) {
      this.keySize = algorithm.keySize > 0 ? algorithm.keySize : 4;
      this.spinCount = algorithm.spinCount > 0 ? algorithm.spinCount : 50000;
      this.salt = algorithm.salt != null ? algorithm.salt : defaultSalt;
      byte[] passwordBytes = Encodings.getDefault().getBytes(password);
      byte[] iterator = new byte[16 + passwordBytes.length];
      System.arraycopy(this.salt, 0, iterator, 0, this.salt.length);
      System.arraycopy(passwordBytes, 0, iterator, 16, passwordBytes.length);
      this.key = hashKey(this.keySize, iterator, this.spinCount);
   }

   /**
    * Object.clone is shallow, so the copy shares the salt and key arrays with this object.
    */
   final PasswordKeyDeriver duplicate() {
      return (PasswordKeyDeriver)this.memberwiseClone();
   }

   static int getAlgorithmId(String algorithm) {
      return algorithmIds.getValue(algorithm, 15);
   }

   static String getAlgorithmName(int algorithmId) {
      return algorithmIds.getName(algorithmId);
   }

   // Hashes the input once, then re-hashes (previous hash + iteration counter) spincount times.
   private static byte[] hashKey(int algorithmId, byte[] baseHash, int spincount) {
      // getAlgorithmId("SHA-512") resolves to 14 through the static table, so only an id of 14
      // selects hasher 5.
      StreamBuffer hasher = CryptoUtils.createHash(algorithmId == getAlgorithmId("SHA-512") ? 5 : 1);
      int hashSize = hasher.available();
      baseHash = CryptoUtils.computeHash(hasher, baseHash);
      byte[] buffer = new byte[hashSize + 4];

      for(int i = 0; i < spincount; ++i) {
         System.arraycopy(baseHash, 0, buffer, 0, baseHash.length);
         ArrayUtils.writeInt(i, buffer, hashSize);
         baseHash = CryptoUtils.computeHash(hasher, buffer);
      }

      return baseHash;
   }

   /**
    * The key stays null until one of the two derive methods has run.
    */
   final boolean isEmpty() {
      return this.key == null;
   }

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   static {
      (algorithmIds = new FontTable()).add("MD2", 1);
      algorithmIds.add("MD4", 2);
      algorithmIds.add("MD5", 3);
      algorithmIds.add("RIPEMD-128", 6);
      algorithmIds.add("RIPEMD-160", 7);
      algorithmIds.add("SHA-1", 4);
      algorithmIds.add("SHA-256", 12);
      algorithmIds.add("SHA-384", 13);
      algorithmIds.add("SHA-512", 14);
      algorithmIds.add("WHIRLPOOL", 15);
   }
}
