/*
 * Rewires text box chains after a document is read. When a group's chain head was found,
 * linkShapeGroups empties the linked boxes. Otherwise attachGroupToTextBox gives the group a fresh
 * chain id, makes the given shape its head and then empties the linked boxes. Both paths clear the
 * linked boxes through clearLinkedContent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;

import java.util.Map;

/**
 * Links the text box chains read from a document. A chain head carries the chain id in offsetX;
 * the linked text boxes carry the chain id in offsetY and their place in the chain in offsetZ,
 * as the txbx and linkedTxbx elements give them. The text of a chain lives in its head, so the
 * linked boxes hold none (as TextBox.setNext leaves them).
 */
final class SchemaUtil {
    private SchemaUtil() {
    }

    /**
     * Chains whose head was read: the linked boxes give up any content of their own.
     */
    static void linkShapeGroups(IdMap2<ShapeBase> headsById, Map<Integer, IntKeyMap<ShapeBase>> groups) {
        for (Map.Entry<Integer, IntKeyMap<ShapeBase>> entry : groups.entrySet()) {
            // Groups are keyed by chain id. A key with no head in headsById leaves that group's
            // boxes as they are, content included.
            if (headsById.get(entry.getKey().intValue()) != null)
                clearLinkedContent(entry.getValue());
        }
    }

    /**
     * Makes head the first text box of the chain group: the chain gets a new document-unique id,
     * set on the head and on every linked box.
     */
    static void attachGroupToTextBox(Shape head, IntKeyMap<ShapeBase> group, DocumentBase document) {
        int chainId = document.nextUniqueId();
        head.setOffsetX(chainId);
        // The head keeps only the new id in offsetX. Its offsetY and offsetZ are cleared so that
        // it does not read as a linked box of any chain.
        head.setOffsetY(0);
        head.setOffsetZ(0);
        // Only offsetY is rewritten on the linked boxes, so each keeps its offsetZ place in the
        // chain.
        for (int i = 0; i < group.getCount(); i++)
            group.getValueAt(i).setOffsetY(chainId);
        clearLinkedContent(group);
    }

    /**
     * Removes every child of every box in the group. An empty group changes nothing.
     */
    private static void clearLinkedContent(IntKeyMap<ShapeBase> group) {
        for (int i = 0; i < group.getCount(); i++)
            group.getValueAt(i).removeAllChildren();
    }
}
