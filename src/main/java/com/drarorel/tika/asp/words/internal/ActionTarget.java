package com.drarorel.tika.asp.words.internal;

/**
 * The object a {@link PendingAction} is aimed at. PendingAction only keeps it beside its action
 * code and hands it back through getTarget; the type asks nothing more of its implementations.
 */
interface ActionTarget
{
}
