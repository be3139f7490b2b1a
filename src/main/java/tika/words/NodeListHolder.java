/*
 * Exposes a single getter that returns the container node list.
 */
package tika.words;

interface NodeListHolder {
    tika.words.internal.ContainerNode getNodeList();
}
