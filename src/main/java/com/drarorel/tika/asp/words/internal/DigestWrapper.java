/*
 * Computes a hash over bytes pushed through the StreamBuffer methods, with the hash chosen from an
 * integer code in the constructor. Codes 1 to 5 and 8 map, in two parallel switches, to algorithm
 * parameters and to display info. Parameters that are KeyParameters go to the standard digest
 * builder; any others are refused in FIPS mode before the extended builder is used. Callers write
 * data, then call read to close the stream and copy out the digest, while reset and available pass
 * straight to the engine.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.FipsUnapprovedOperationException;

import java.io.IOException;

final class DigestWrapper implements StreamBuffer
{
	private HashEngine engine;
	
	DigestWrapper(int hashAlgorithm)
	{
		HashAlgorithmType hashAlgorithmType;
		if ((hashAlgorithmType = createAlgorithm(hashAlgorithm)) instanceof KeyParameters)
		{
			DigestOids.StandardHashBuilder<HashEngine> standardHashBuilder = new DigestOids.StandardHashBuilder<HashEngine>();
			this.engine = DigestOids.StandardHashBuilder.createDigest((DigestOids.StandardParameters)hashAlgorithmType);
			return;
		}
		if (CryptoUtils.isInFipsMode())
		{
			// The algorithm name comes from getAlgorithmInfo with the same code, so a code added
			// to createAlgorithm but not there would throw IllegalStateException here instead.
			throw new FipsUnapprovedOperationException(new StringBuilder().append("An attempt to open a file which uses ").append(getAlgorithmInfo(hashAlgorithm).getName()).append(" algorithm. This algorithm is not on the FIPS approved algorithms list.").toString());
		}
		ExtendedHashes.ExtendedHashBuilder<HashEngine> extendedHashBuilder = new ExtendedHashes.ExtendedHashBuilder<HashEngine>();
		this.engine = ExtendedHashes.ExtendedHashBuilder.createExtendedDigest((HashParameters)hashAlgorithmType);
	}
	
	/**
	 * The digest streams hash in memory; an IOException from one is passed on unchecked, since a
	 * hash missing some of the bytes must not be taken.
	 */
	@Override
	public final void write(byte[] buffer, int offset, int count)
	{
		try
		{
			this.engine.getDigestStream().write(buffer, offset, count);
		}
		catch (IOException ex)
		{
			throw new java.io.UncheckedIOException(ex);
		}
	}
	
	@Override
	public final int read(byte[] buffer, int offset)
	{
		try
		{
			// Flushing and closing completes the digest stream before toByteArray; an IOException
			// here is only logged, and the bytes are still copied.
			this.engine.getDigestStream().flush();
			this.engine.getDigestStream().close();
		}
		catch (IOException ex)
		{
			Log.error(ex);
		}
		byte[] array;
		// The digest lands at index 0 of buffer, which must hold array.length bytes or arraycopy
		// throws IndexOutOfBoundsException.
		System.arraycopy(array = this.engine.toByteArray(), 0, buffer, 0, array.length);
		return array.length;
	}
	
	@Override
	public final int available()
	{
		return this.engine.getSize();
	}
	
	@Override
	public final void reset()
	{
		this.engine.reset();
	}
	
	private static HashAlgorithmType createAlgorithm(int hashAlgorithm)
	{
		switch(hashAlgorithm)
		{
			case 1:
			{
				return DigestOids.DIGEST_1;
			}
			case 2:
			{
				return DigestOids.DIGEST_2;
			}
			case 3:
			{
				return DigestOids.DIGEST_3;
			}
			case 4:
			{
				return DigestOids.DIGEST_4;
			}
			case 5:
			{
				return DigestOids.DIGEST_5;
			}
			case 8:
			{
				return ExtendedHashes.DIGEST_8;
			}
			// Any code other than 1 to 5 and 8, negatives included, fails the constructor before
			// an engine is set.
			default:
			{
				throw new IllegalStateException(new StringBuilder().append("Unsupported hash algorithm: ").append(hashAlgorithm).toString());
			}
		}
	}
	
	public static NamedValue2 getAlgorithmInfo(int hashAlgorithm)
	{
		switch(hashAlgorithm)
		{
			case 1:
			{
				return DigestOids.HashOidTable.ALGORITHM_1;
			}
			case 2:
			{
				return DigestOids.HashOidTable.ALGORITHM_2;
			}
			case 3:
			{
				return DigestOids.HashOidTable.ALGORITHM_3;
			}
			case 4:
			{
				return DigestOids.HashOidTable.ALGORITHM_4;
			}
			case 5:
			{
				return DigestOids.HashOidTable.ALGORITHM_5;
			}
			case 8:
			{
				return ExtendedHashes.ExtendedHashNames.ALGORITHM_8;
			}
			default:
			{
				throw new IllegalStateException(new StringBuilder().append("Unsupported hash algorithm: ").append(hashAlgorithm).toString());
			}
    	}
	}
}
