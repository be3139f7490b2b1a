/*
 * Declares what a binding step reads from its context: a raw map of handlers, the dispatcher, and
 * an on or off switch.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

/**
 * The context expressions are bound in: the handlers registered for it (kept as map keys), the
 * dispatcher that asks those handlers, and whether custom handling is enabled.
 */
interface ScopeContext {
    Map getHandlers();

    ScopeManager getDispatcher();

    boolean isEnabled();
}
