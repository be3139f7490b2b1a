/*
 * Carries the passwords, permission bits and algorithm chosen for PDF encryption, storing them as
 * given without checks; PdfStandardEncryption reads them back. There, an algorithm other than 0 or
 * 1 is rejected, a null or empty owner password falls back to the user password, and reserved
 * permission bits are forced on.
 */
package com.drarorel.tika.asp.words.internal;

/** Defines options for encryption used while exporting a document to PDF. */
public final class EncryptionOptions
{
	/** Creates a new <see ref="EncryptionOptions"/> object.
	 * 
	 * @param userPassword User password.
	 * @param ownerPassword Owner password.
	 * @param permissions User permissions.
	 * @param encryptionAlgorithm Encryption algorithm. */
	public EncryptionOptions(String userPassword, String ownerPassword,
		int permissions, int encryptionAlgorithm)
	{
		this.userPassword = userPassword;
		this.ownerPassword = ownerPassword;
		this.permissions = permissions;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}
	
	/** User password. */
	public final String getUserPassword()
		{ return userPassword; }
	
	/** Gets owner password. */
	public final String getOwnerPassword()
		{ return ownerPassword; }
	
	/** Permissions. */
	public final int getPermissions()
		{ return permissions; }
	
	/** Gets the encryption algorithm. */
	public final int getEncryptionAlgorithm()
		{ return encryptionAlgorithm; }
	
	/** User password. */
	private String userPassword;
	/** Owner password. */
	private String ownerPassword;
	/** Permissions. */
	private int permissions;
	/** Encryption algorithm. */
	private int encryptionAlgorithm;
}
