/*
 * Carries the signing settings DocumentWriter reads when it adds a signature: the signer, reason,
 * location, a date value, a hash algorithm code and time-server credentials. No signature is added
 * when the details or their signer are null.
 */
package com.drarorel.tika.asp.words.internal;

public final class SignatureDetails
{
	public SignatureDetails(CertificateStore signer, String reason, String location,
		DateValue signatureAlgorithm, int hashAlgorithm, PdfServerCredentials timeServer)
	{
		this.timeServer = timeServer;
		this.signer = signer;
		this.reason = reason;
		this.location = location;
		this.signatureAlgorithm = signatureAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
	}
	
	final public CertificateStore getSigner()
	{
		return this.signer;
	}

	final public String getReason()
	{
		return this.reason;
	}

	final public String getLocation()
	{
		return this.location;
	}

	final public DateValue getSignatureAlgorithm()
	{
		return this.signatureAlgorithm;
	}

	final public int getHashAlgorithm()
	{
		return this.hashAlgorithm;
	}

	final public PdfServerCredentials getTimeServer()
	{
		return this.timeServer;
	}
	
	/**
	 * The MIN_VALUE default is always replaced by the constructor argument.
	 */
	private DateValue signatureAlgorithm = DateValue.MIN_VALUE;
	private int hashAlgorithm;
	private PdfServerCredentials timeServer;
	private CertificateStore signer;
	private String reason;
	private String location;
}
