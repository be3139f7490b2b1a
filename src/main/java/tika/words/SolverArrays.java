/*
 * Holds six int and boolean arrays that solver code reads and replaces through package-private
 * accessors. Every array starts with length zero rather than null. Setters store the given
 * reference without copying it, so callers share the same storage. Nothing here checks lengths, so
 * keeping the arrays the same size is left to callers.
 */
package tika.words;

final class SolverArrays {
  private int[] order;
  private int[] rank;
  private boolean[] visited;
  private int[] parentIndex;
  private int[] lower;
  private int[] upper;

  SolverArrays() {
    this.order = new int[0];
    this.rank = new int[0];
    this.visited = new boolean[0];
    this.parentIndex = new int[0];
    this.lower = new int[0];
    this.upper = new int[0];
  }

  final int[] getOrder() {
    return this.order;
  }

  final void setOrder(final int[] array) {
    this.order = array;
  }

  final int[] getRank() {
    return this.rank;
  }

  final void setRank(final int[] array) {
    this.rank = array;
  }

  final boolean[] getVisited() {
    return this.visited;
  }

  final void setVisited(final boolean[] array) {
    this.visited = array;
  }

  final int[] getParent() {
    return this.parentIndex;
  }

  final void setParent(final int[] array) {
    this.parentIndex = array;
  }

  final int[] getLower() {
    return this.lower;
  }

  final void setLower(final int[] array) {
    this.lower = array;
  }

  final int[] getUpper() {
    return this.upper;
  }

  final void setUpper(final int[] array) {
    this.upper = array;
  }
}
