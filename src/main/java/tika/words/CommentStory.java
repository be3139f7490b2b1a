/*
 * A story of type 4 that is never active; its first and last children come from its head and tail,
 * and conversion goes through convertSimple.
 */
package tika.words;

final class CommentStory extends NodeBase {

    CommentStory(PageLayoutModel owner) {
        super(owner);
    }

    @Override
    final Cursor getFirstChild() {
        return this.getHead().getFirstChild();
    }

    @Override
    final Cursor getLastChild() {
        return this.getTail().getLastChild();
    }

    @Override
    final int getStoryType() {
        return 4;
    }

    @Override
    final boolean isActive() {
        return false;
    }

    @Override
    final TableRow convert(BoundaryEntity entity) throws Exception {
        return this.convertSimple(entity);
    }
}
