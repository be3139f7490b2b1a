/*
 * Holds, as set once in the constructor, the address, user name, password and connection settings
 * of the time server that SignatureDetails carries into DocumentWriter's signing step.
 */
package com.drarorel.tika.asp.words.internal;

public final class PdfServerCredentials
{
	public PdfServerCredentials(String serverUrl, String userName, String password,
		ConnectionConfig authentication)
	{
		this.serverUrl = serverUrl;
		this.userName = userName;
		this.password = password;
		this.authentication = authentication;
	}
	
	final public String getServerUrl()
	{
		return this.serverUrl;
	}
	
	final public String getUserName()
	{
		return this.userName;
	}
	
	final public String getPassword()
	{
		return this.password;
	}
	
	final public ConnectionConfig getAuthentication()
	{
		return this.authentication;
	}
	
	private String serverUrl;
	private String userName;
	private String password;
	private ConnectionConfig authentication;
}
