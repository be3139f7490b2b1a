/*
 * Holds two independent mutable boolean flags, enabled and active, both false until set, with no
 * validation.
 */
package com.drarorel.tika.asp.words;

final class FlagState
{
  private boolean enabled;
  private boolean active;

  final boolean isEnabled()
  {
    return enabled; } 
  final void setEnabled(boolean enabled) { 
	  this.enabled = enabled;
  }
    
  final boolean isActive()
  {
    return active; } 
  final void setActive(boolean active) { 
	  this.active = active;
  }

}
