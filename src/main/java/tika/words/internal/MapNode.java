/*
 * Plain holder for a long hash, left and right Cell links and a link to a parent MapNode.
 */
package tika.words.internal;

final class MapNode {
  long hash;

  Cell left;

  Cell right;

  MapNode parent;
}
