/*
 * Holds one int of flag bits and exposes fourteen single-value masks (1, 2, 4, 8, 32, 64, 128,
 * 512, 1024, 2048, 4096, 8192, 16384 and 32768) through paired getters and setters. Reads go
 * through CollectionUtil.isSet and writes through updateBit, while getBits and setBits move the
 * whole word at once.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class StyleFlags
{
  StyleFlags()
  {
    // 20516 is 16384 + 4096 + 32 + 4, the sum of four of the masks below; the other masks are not
    // part of this starting word.
    this.bits = 20516;
  }

  StyleFlags(int value)
  {
    // Any int is accepted, including bits that no accessor reads, such as 16 or 256.
    this.bits = value;
  }

  final int getBits()
  {
    return this.bits;
  }

  final void setBits(int value)
  {
    this.bits = value;
  }

  final boolean isFlag1()
  {
    return CollectionUtil.isSet(this.bits, 1);
  }

  final void setFlag1(boolean value)
  {
    updateBit(1, value);
  }

  final boolean isFlag2()
  {
    return CollectionUtil.isSet(this.bits, 2);
  }

  final void setFlag2(boolean value)
  {
    updateBit(2, value);
  }

  final boolean isFlag4()
  {
    return CollectionUtil.isSet(this.bits, 4);
  }

  final void setFlag4(boolean value)
  {
    updateBit(4, value);
  }

  final boolean isFlag8()
  {
    return CollectionUtil.isSet(this.bits, 8);
  }

  final void setFlag8(boolean value)
  {
    updateBit(8, value);
  }

  final boolean isFlag32()
  {
    return CollectionUtil.isSet(this.bits, 32);
  }

  final void setFlag32(boolean value)
  {
    updateBit(32, value);
  }

  final boolean isFlag64()
  {
    return CollectionUtil.isSet(this.bits, 64);
  }

  final void setFlag64(boolean value)
  {
    updateBit(64, value);
  }

  final boolean isFlag128()
  {
    return CollectionUtil.isSet(this.bits, 128);
  }

  final void setFlag128(boolean value)
  {
    updateBit(128, value);
  }

  final boolean isFlag512()
  {
    return CollectionUtil.isSet(this.bits, 512);
  }

  final void setFlag512(boolean value)
  {
    updateBit(512, value);
  }

  final boolean isFlag1024()
  {
    return CollectionUtil.isSet(this.bits, 1024);
  }

  final void setFlag1024(boolean value)
  {
    updateBit(1024, value);
  }

  final boolean isFlag2048()
  {
    return CollectionUtil.isSet(this.bits, 2048);
  }

  final void setFlag2048(boolean value)
  {
    updateBit(2048, value);
  }

  final boolean isFlag4096()
  {
    return CollectionUtil.isSet(this.bits, 4096);
  }

  final void setFlag4096(boolean value)
  {
    updateBit(4096, value);
  }

  final boolean isFlag8192()
  {
    return CollectionUtil.isSet(this.bits, 8192);
  }

  final void setFlag8192(boolean value)
  {
    updateBit(8192, value);
  }

  final boolean isFlag16384()
  {
    return CollectionUtil.isSet(this.bits, 16384);
  }

  final void setFlag16384(boolean value)
  {
    updateBit(16384, value);
  }

  final boolean isFlag32768()
  {
    return CollectionUtil.isSet(this.bits, 32768);
  }

  final void setFlag32768(boolean value)
  {
    updateBit(32768, value);
  }

  /**
   * All setters share this step, so the field is only ever replaced by what
   * CollectionUtil.updateBits returns for the current word.
   */
  private void updateBit(int flag, boolean value)
  {
    this.bits = CollectionUtil.updateBits(this.bits, flag, value);
  }

  /**
   * The whole state: passing one instance's getBits to another's setBits copies every flag.
   */
  private int bits;
}
