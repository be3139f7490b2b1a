/*
 * Pairs an ActionTarget with an int action code, both set by the constructor and never reassigned
 * afterwards.
 */
package com.drarorel.tika.asp.words.internal;

final class PendingAction {
  private ActionTarget target;
  private int action;

  public PendingAction(ActionTarget target, int action){
    this.target = target;
    this.action = action;
  }

  public final ActionTarget getTarget() {
    return target;
  }

  public final int getAction() {
    return action;
  }
}
