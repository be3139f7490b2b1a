/*
 * Common base of message objects passed between nodes; subclasses add their own fields.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Base of the messages that nodes pass to each other (forwardMessage / handleAsyncMessage): a
 * message is a plain value object; each kind of message carries its own data.
 */
public abstract class BaseToken
{
    protected BaseToken()
    {
    }
}
