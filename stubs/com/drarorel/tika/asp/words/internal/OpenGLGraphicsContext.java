package com.drarorel.tika.asp.words.internal;

/**
 * STAND-IN for the graphics context type of the OpenGL binding (see GLLight); GLContext is the
 * one kind there is.
 */
public abstract class OpenGLGraphicsContext
{
}
