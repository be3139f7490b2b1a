/*
 * Holds the signing time as milliseconds since the epoch. The Date passed in and the Dates handed
 * out are therefore independent of the stored value, and equality and hashing go by that
 * millisecond count.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Date;

/**
 * The value of the signing-time attribute of a signer info: the moment the signature was made.
 */
public final class SigningTime
{
    public SigningTime(Date time)
    {
        if (time == null)
            throw new NullPointerException("time");
        this.time = time.getTime();
    }

    /** A new Date on each call, so changing it leaves the attribute as it was. */
    public Date getDate()
    {
        return new Date(time);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two times are equal only to the millisecond. toString goes through Date.toString, so its
        // text depends on the default time zone.
        return obj instanceof SigningTime && ((SigningTime) obj).time == time;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(time);
    }

    @Override
    public String toString()
    {
        return getDate().toString();
    }

    private final long time;
}
