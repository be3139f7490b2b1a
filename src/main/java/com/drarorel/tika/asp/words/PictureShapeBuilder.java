/*
 * Node of type 7 and kind 1 that never matches text itself but appends any child passed to
 * accepts. It writes a picture shape whose source and title come from the LinkDestinationParser
 * that follows as its next sibling. matchesField decides whether a LinkedShapeNode may pair with a
 * closer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/// 定义图像图形节点
final class PictureShapeBuilder extends MarkdownContainerNode {
    @Override
    final boolean matches(final String text, int position) {
        return false;
    }

    @Override
    final boolean accepts(MarkdownNode node) {
        this.isEnabled();
        this.appendChild(node);
        return true;
    }

    @Override
    final byte getType() {
        return 7;
    }

    @Override
    final int getKind() {
        return 1;
    }

    private LinkDestinationParser getCurrentNode() {
        return NodeUtils.safeCast(this.getNextSibling(), LinkDestinationParser.class);
    }

    @Override
    final void writeTo(final MarkdownWordWriter writer) throws Exception {
        // 提取图像作为节点。
        this.getCurrentNode();

        // 生成
        var picture = new Shape(writer.getBuilder().getDocument(), 75);
        // Shape type 75 with wrap type 0; the node's text becomes attribute 897.
        picture.setWrapType(0);

        // 设置解析得到的样式
        String style = this.getText();
        picture.setShapeAttr(897, style);

        // 设置链接地址
        picture.getImageData().setSourceFullName(this.getCurrentNode().getUri());

        // 设置鼠标悬浮显示的内容
        if (!"".equals(this.getCurrentNode().getTitle())) {
            picture.setShapeAttr(4103, this.getCurrentNode().getTitle());
        }

        // 添加当前节点
        writer.getBuilder().insertNode(picture);
    }

    static boolean matchesField(final LinkedShapeNode openerNode, final MatchNode closerNode) {
        openerNode.endsBefore(closerNode);
        final var fieldOpener = openerNode.getLinkedField();

        // Without a set type 6 opener directly before the LinkedShapeNode, no match is possible;
        // otherwise LinkTextNode.matchesEnclosed decides.
        if (fieldOpener == null) return false;

        return LinkTextNode.matchesEnclosed(fieldOpener, closerNode);
    }
}
