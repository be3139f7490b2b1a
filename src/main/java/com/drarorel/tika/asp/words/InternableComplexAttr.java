package com.drarorel.tika.asp.words;

/**
 * A complex attribute value (a border, a shading, tab stops...) that a property collection may
 * share between nodes. The collection that owns it is told once, before its first change, so it
 * can stop sharing it.
 */
public abstract class InternableComplexAttr
{
  /**
   * The collection that holds an attribute value and wants to know before it changes.
   */
  interface Owner
  {
    void onChanging();
  }

  protected void notifyChanging()
  {
    // The owner is notified once and then detached. Later changes stay silent until setOwner is
    // called again.
    if (owner != null){
      owner.onChanging();
      owner = null;
    }
  }

  final void setOwner(Owner owner)
  {
    this.owner = owner;
  }

  final void clearOwner()
  {
    this.owner = null;
  }

  private Owner owner;
}
