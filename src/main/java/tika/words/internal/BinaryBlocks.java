/*
 * Holds four separate byte arrays behind plain getters and setters. The setters store the caller's
 * array reference without copying or checking it, so changing a returned array changes the stored
 * one.
 */
package tika.words.internal;

public final class BinaryBlocks
{
	public final byte[] getPrimary()
	{
		return primary;
	}

	public final void setPrimary(byte[] primary)
	{
		this.primary = primary;
	}

	public final byte[] getSecondary()
	{
		return secondary;
	}

	public final void setSecondary(byte[] secondary)
	{
		this.secondary = secondary;
	}

	public final byte[] getTertiary()
	{
		return tertiary;
	}

	public final void setTertiary(byte[] tertiary)
	{
		this.tertiary = tertiary;
	}

	public final byte[] getQuaternary()
	{
		return quaternary;
	}

	public final void setQuaternary(byte[] quaternary)
	{
		this.quaternary = quaternary;
	}

	private byte[] primary;

	private byte[] secondary;

	private byte[] tertiary;

	private byte[] quaternary;
}
