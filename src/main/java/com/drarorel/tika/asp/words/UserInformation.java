package com.drarorel.tika.asp.words;

/**
 Encapsulates user information such as the user name, initials or address of the application user.
*/
public class UserInformation
{
    /** 
	 The user name of the application user.
	*/
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	/** 
	 The initials for the name of the application user.
	*/
	private String initials;

	public String getInitials()
	{
		return initials;
	}

	public void setInitials(String value)
	{
		initials = value;
	}

	/** 
	 The address of the application user.
	*/
	private String address;

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String value)
	{
		address = value;
	}

	/** 
	 Gets the shared default {@link UserInformation} object.
	*/
	private static UserInformation defaultUser = new UserInformation();

	/**
	 * Returns the same mutable instance to every caller, so setting its fields changes the default
	 * everywhere. Its fields are null until set.
	 */
	public static UserInformation getDefaultUser()
	{
		return defaultUser;
	}
}
