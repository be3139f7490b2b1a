/*
 * Keeps a flag word in one int and exposes single bits of it through paired getters and setters.
 * Each getter passes its one-bit mask to NodeUtils.hasFlag. Each setter goes through the private
 * setFlag, which stores what NodeUtils.setBit returns back into the same field, so every accessor
 * reads and writes one shared word.
 */
package com.drarorel.tika.asp.words;


final class StyleFlags
{
	/**
	 * The default word 20516 is 16384 + 4096 + 32 + 4, so a new instance starts with bits 4, 32,
	 * 4096 and 16384 set and every other bit clear.
	 */
	StyleFlags()
	{
		this.value = 20516;
	}

	/**
	 * Stores the word exactly as given, with no masking. Bits that have no accessor, such as 16 or
	 * 256, therefore survive a round trip through getValue.
	 */
	StyleFlags(int value)
	{
		this.value = value;
	}

	final int getValue()
	{
		return this.value;
	}

	/**
	 * Replaces all bits at once, which overwrites any earlier setFlag changes.
	 */
	final void setValue(int value)
	{
		this.value = value;
	}

	final boolean isFlag1()
	{
		return NodeUtils.hasFlag(this.value, 1);
	}

	final void setFlag1(boolean enabled)
	{
		this.setFlag(1, enabled);
	}

	final boolean isFlag2()
	{
		return NodeUtils.hasFlag(this.value, 2);
	}

	final void setFlag2(boolean enabled)
	{
		this.setFlag(2, enabled);
	}

	final boolean isFlag4()
	{
		return NodeUtils.hasFlag(this.value, 4);
	}

	final void setFlag4(boolean enabled)
	{
		this.setFlag(4, enabled);
	}

	final boolean isFlag8()
	{
		return NodeUtils.hasFlag(this.value, 8);
	}

	final void setFlag8(boolean enabled)
	{
		this.setFlag(8, enabled);
	}

	final boolean isFlag32()
	{
		return NodeUtils.hasFlag(this.value, 32);
	}

	final void setFlag32(boolean enabled)
	{
		this.setFlag(32, enabled);
	}

	final boolean isFlag64()
	{
		return NodeUtils.hasFlag(this.value, 64);
	}

	final void setFlag64(boolean enabled)
	{
		this.setFlag(64, enabled);
	}

	final boolean isFlag128()
	{
		return NodeUtils.hasFlag(this.value, 128);
	}

	final void setFlag128(boolean enabled)
	{
		this.setFlag(128, enabled);
	}

	final boolean isFlag512()
	{
		return NodeUtils.hasFlag(this.value, 512);
	}

	final void setFlag512(boolean enabled)
	{
		this.setFlag(512, enabled);
	}

	final boolean isFlag1024()
	{
		return NodeUtils.hasFlag(this.value, 1024);
	}

	final void setFlag1024(boolean enabled)
	{
		this.setFlag(1024, enabled);
	}

	final boolean isFlag2048()
	{
		return NodeUtils.hasFlag(this.value, 2048);
	}

	final void setFlag2048(boolean enabled)
	{
		this.setFlag(2048, enabled);
	}

	final boolean isFlag4096()
	{
		return NodeUtils.hasFlag(this.value, 4096);
	}

	final void setFlag4096(boolean enabled)
	{
		this.setFlag(4096, enabled);
	}

	final boolean isFlag8192()
	{
		return NodeUtils.hasFlag(this.value, 8192);
	}

	final void setFlag8192(boolean enabled)
	{
		this.setFlag(8192, enabled);
	}

	final boolean isFlag16384()
	{
		return NodeUtils.hasFlag(this.value, 16384);
	}

	final void setFlag16384(boolean enabled)
	{
		this.setFlag(16384, enabled);
	}

	final boolean isFlag32768()
	{
		return NodeUtils.hasFlag(this.value, 32768);
	}

	final void setFlag32768(boolean enabled)
	{
		this.setFlag(32768, enabled);
	}

	/**
	 * This is the single write point for the flag setters. Each caller passes exactly one of the
	 * single-bit constants.
	 */
	private void setFlag(int mask, boolean enabled)
	{
		this.value = NodeUtils.setBit(this.value, mask, enabled);
	}

	/**
	 * Bits that have no named accessor can only be reached through getValue and setValue.
	 */
	private int value;
}
