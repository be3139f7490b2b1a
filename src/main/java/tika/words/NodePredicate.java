/*
 * Abstract test on nodes, plus a completion flag that subclasses report.
 */
package tika.words;

abstract class NodePredicate
{
    abstract boolean matchesNode(Node node) throws Exception;

    abstract boolean isDone();
}
