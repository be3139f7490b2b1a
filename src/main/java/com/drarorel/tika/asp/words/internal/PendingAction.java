package com.drarorel.tika.asp.words.internal;

/**
 * Pairs a target with the integer action code returned by getAction.
 */
final class PendingAction {
  private Target2 target;
  private int action;

  public PendingAction(Target2 target, int action){
    this.target = target;
    this.action = action;
  }

  public final Target2 getTarget() {
    return target;
  }

  public final int getAction() {
    return action;
  }
}
