/*
 * Mutable single-slot holder for a CompositeLayoutEntity; setNode swaps the held node without any
 * check.
 */
package tika.words;

/**
 * 节点保持器：维护布局节点状态的封装类，支持节点的动态更新。
 *
 */
class NodeHolder {
    private CompositeLayoutEntity node;

    NodeHolder(CompositeLayoutEntity node) {
        this.node = node;
    }

    final CompositeLayoutEntity getNode() {
        return node;
    }

    final void setNode(CompositeLayoutEntity node) {
        this.node = node;
    }
}
