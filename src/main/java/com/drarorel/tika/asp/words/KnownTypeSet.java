package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Invoker;

/**
 * Holds no state of its own. Every call goes to core.getContext() at the moment it is made.
 */
public class KnownTypeSet implements Iterable<Class<?>>
{
  KnownTypeSet(Invoker engineCore)
  {
    core = engineCore;
  }

  /**
   * Adds a type to the set.
   * @param type the type to add
   */
  public void add(Class<?> type)
  {
    core.getContext().add(type);
  }

  /**
   * Removes a type from the set.
   * @param type the type to remove
   */
  public void remove(Class<?> type)
  {
    core.getContext().remove(type);
  }

  /**
   * Clears the set.
   */
  public void clear()
  {
    core.getContext().clear();
  }

  @Override
  public java.util.Iterator<Class<?>> iterator()
  {
    // The iterator comes straight from that context.
    return core.getContext().iterator();
  }

  /**
   * Returns the number of types in the set.
   */
  public int getCount()
  {
        return core.getContext().getCount();
  }

  private Invoker core;
}
