/*
 * Joins KeyHolder with the Destroyable contract, giving a key holder destroy and isDestroyed.
 */
package com.drarorel.tika.asp.words.internal;

import javax.security.auth.Destroyable;

public interface DestroyableKeyHolder extends KeyHolder, Destroyable {}
