/*
 * Container node with a fixed integer id and a settable value. Its accept passes through
 * ContainerNode's accept only when the visitor's visit returns true for this node.
 */
package tika.words.internal;

public class ValueNode extends ContainerNode {
    @Override
    public final void accept(ImageField visitor) throws Exception {
        if (visitor.visit(this)) {
            super.accept(visitor);
            return;
        }
    }

    public ValueNode(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    private int id;

    public final Object getValue() {
        return value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    private Object value;
}
