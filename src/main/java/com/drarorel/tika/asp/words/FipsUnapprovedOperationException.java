package com.drarorel.tika.asp.words;

/// A Unchecked unapproved operation in FIPS compliant mode.
public class FipsUnapprovedOperationException extends RuntimeException
{
    /// Constructor of FipsUnapprovedOperationException
    /// @param message message
    public FipsUnapprovedOperationException(String message)
    {
        // Unchecked, so callers need not declare or catch it.
        super(message);
    }
}
