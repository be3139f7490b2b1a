/*
 * Renumbers shapes and rebuilds textbox chains once all shapes have been collected. registerShape
 * must be called for every shape first; it keeps the shapes in order and files each one with a
 * nonzero outline attribute as a pending link under that value. relinkTextboxes then walks the
 * shapes once, giving new ids and resolving each shape's pending links against its original 4124
 * value. It also collects chain roots and kind-8 member shapes. buildChains follows outline
 * attributes from each root to number the members, and applyChains writes chain ids and linked 138
 * values.
 */
package com.drarorel.tika.asp.words;

final class TextboxLinkFixer {
    final int registerShape(ShapeBase shape) {
        // The return value is always 0.
        trackPendingLink(shape);
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shapes, shape);
        return 0;
    }

    final void relinkTextboxes() {
        com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> chains = new com.drarorel.tika.asp.words.internal.IdMap2<>();
        com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> lookup = new com.drarorel.tika.asp.words.internal.IdMap2<>();

        for (ShapeBase shape : shapes) {
            // The original value is kept for resolvePending before a top-level shape's 4124 is
            // replaced; a missing attribute counts as 0.
            int groupId = shape.getShapeAttrs().containsKey(4124) ? (int) ((Integer) shape.getShapeAttrs().get(4124)) : 0;
            if (shape.isTopLevel()) {
                int nextGroup = getIdAllocator().allocateId(groupId);
                // A zero from the allocator is retried by requesting id 0.
                if (nextGroup == 0) {
                    nextGroup = getIdAllocator().allocateId(nextGroup);
                }
                shape.getShapeAttrs().set(4124, nextGroup);
            }

            if (shape.getShapeData().getDetail() != null && shape.getShapeData().getDetail().getNonVisualDrawingProps() != null) {
                NonVisualDrawingProps detail = shape.getShapeData().getDetail().getNonVisualDrawingProps();
                int nextId;
                if (shape.isTopLevel()) {
                    // Top-level shapes reuse the group id just stored, so both ids match.
                    nextId = (int) ((Integer) shape.getShapeAttrs().get(4124));
                } else {
                    nextId = getIdAllocator().allocateId(detail.getId());
                    if (nextId == 0) {
                        nextId = getIdAllocator().allocateId(nextId);
                    }
                }
                detail.setId(nextId);
            }

            // Shapes waiting on the old group id now point at this shape's id.
            resolvePending(groupId, shape.getId());
            // Roots are shapes with an offset, a positive outline attribute and both offsets still
            // zero.
            if (shape.hasOffset() && shape.getOutlineAttr() > 0 && shape.getOffsetX() == 0 && shape.getOffsetY() == 0) {
                lookup.set(shape.getId(), shape);
            }

            // Kind-8 shapes are the possible chain members, keyed by shape id for findNextInChain.
            if (shape.getShapeData().getShapeKind() == 8) {
                chains.set(shape.getId(), shape);
            }
        }

        buildChains(chains, lookup);
    }

    private void trackPendingLink(ShapeBase shape) {
        if (shape.getOutlineAttr() == 0) {
            return;
        }

        int id = shape.getOutlineAttr();
        if (!pendingLinks.containsKey(id)) {
            pendingLinks.put(id, new java.util.ArrayList<>());
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(pendingLinks.get(id), shape);
    }

    /**
     * Only the first waiter keeps its link; the others lose attribute 138 and raise a warning. The
     * entry is removed, so a later shape with the same group id resolves nothing.
     */
    private void resolvePending(int expectedId, int actualId) {
        if (!pendingLinks.containsKey(expectedId)) {
            return;
        }

        java.util.ArrayList<ShapeBase> pending = pendingLinks.get(expectedId);
        ShapeBase first = pending.get(0);
        first.setOutlineAttr(actualId);
        for (int index = 1; index < pending.size(); index++) {
            removeInvalidLink(pending.get(index));
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.removeKey(pendingLinks, expectedId);
    }

    private void buildChains(com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> shapeMap, com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> rootMap) {
        // Links whose target was never seen are invalid.
        for (java.util.ArrayList<ShapeBase> linkedShapes : pendingLinks.values()) {
            for (ShapeBase shape : linkedShapes) {
                removeInvalidLink(shape);
            }
        }

        // Cleared after reporting, so a later relink starts with no stale links.
        pendingLinks.clear();

        java.util.HashMap<Integer, com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase>> chainMap = new java.util.HashMap<>();
        for (ShapeBase root : rootMap.values()) {
            int sdtId = 0;
            int chainIndex = 1;
            // A root whose outline attribute matches no member gets no sdt id and stays out of
            // chainMap.
            ShapeBase current = findNextInChain(root, shapeMap);
            if (current != null) {
                sdtId = root.getDocument().nextSdtId();
            }

            while (current != null) {
                root.setOffsetX(sdtId);
                current.setOffsetY(sdtId);
                // Members are numbered from 1 in walk order and stored under the root's sdt id;
                // e.g. root, A, B gives A an offsetZ of 1 and B an offsetZ of 2.
                current.setOffsetZ(chainIndex++);
                if (!chainMap.containsKey(root.getOffsetX())) {
                    chainMap.put(root.getOffsetX(), new com.drarorel.tika.asp.words.internal.IntKeyMap<>());
                }

                com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> chain = chainMap.get(root.getOffsetX());
                chain.set(current.getOffsetZ(), current);
                current = findNextInChain(current, shapeMap);
            }
        }

        applyChains(rootMap, chainMap);
    }

    private static ShapeBase findNextInChain(ShapeBase shape, com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> shapeMap) {
        if (shape.getOutlineAttr() > 0) {
            return shapeMap.get(shape.getOutlineAttr());
        }

        return null;
    }

    private static void linkChainShapes(ShapeBase root, com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> chain, DocumentBase document) {
        int currentOffset = root.getOffsetX();
        // Attribute 138 is cast without a null check, which relies on applyChainLinks setting it
        // just before.
        int uniqueId = (int) ((Integer) root.getShapeAttrs().get(138));
        for (int index = 0; index < chain.getCount(); index++) {
            // Every chain member must be a Shape, or the cast fails.
            Shape shape = (Shape) chain.getValueAt(index);
            shape.setOffsetY(currentOffset);
            shape.getShapeAttrs().set(4124, uniqueId);
            ShapeBase shapeBase = shape.getFirstChildShape();
            if (shapeBase != null) {
                shapeBase.getShapeAttrs().set(4124, uniqueId);
            }

            // Each member except the last gets a fresh 138 that the next member receives as its
            // 4124; e.g. with root 138 U0, the members get 4124 U0, U1, U2 and 138 U1, U2 and
            // none.
            if (index < chain.getCount() - 1) {
                uniqueId = document.nextUniqueId();
                shape.getShapeAttrs().set(138, uniqueId);
                if (shapeBase != null) {
                    shapeBase.getShapeAttrs().set(138, uniqueId);
                }
            }
        }
    }

    static void applyChains(com.drarorel.tika.asp.words.internal.IdMap2<ShapeBase> rootMap, java.util.HashMap<Integer, com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase>> chainMap) {
        for (ShapeBase root : rootMap.values()) {
            // The lookup uses the sdt id that buildChains stored in offsetX, and roots without a
            // walked chain are skipped.
            com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> chain = com.drarorel.tika.asp.words.internal.NodeUtils.getOrNull(chainMap, root.getOffsetX());
            if (chain != null) {
                applyChainLinks(root, chain, root.getDocument());
            }
        }
    }

    static void applyChainLinks(ShapeBase root, com.drarorel.tika.asp.words.internal.IntKeyMap<ShapeBase> chain, DocumentBase document) {
        // The root gets a fresh sdt id, which linkChainShapes copies into every member's offsetY.
        if (root.getOffsetX() > 0) {
            root.setOffsetX(document.nextSdtId());
        }

        // The chain id comes from allocateIdInBlock, given the next list id and the member count,
        // and is stored as 4124 on the root and its first child.
        int chainId = document.allocateIdInBlock(document.nextListId(), chain.getCount());
        int uniqueId = document.nextUniqueId();

        root.getShapeAttrs().set(4124, chainId);
        root.getShapeAttrs().set(138, uniqueId);

        if (root.getFirstChildShape() != null) {
            root.getFirstChildShape().getShapeAttrs().set(4124, chainId);
            root.getFirstChildShape().getShapeAttrs().set(138, uniqueId);
        }

        linkChainShapes(root, chain, document);
    }

    private UniqueIdAllocator getIdAllocator() {
        // Created lazily and then kept, so every id this fixer allocates comes from one allocator.
        if (idAllocator == null) {
            idAllocator = new UniqueIdAllocator();
        }

        return idAllocator;
    }

    /**
     * Drops attribute 138 and reports the shape id through the document's warning callback.
     */
    private static void removeInvalidLink(ShapeBase shape) {
        shape.removeShapeAttr(138);
        com.drarorel.tika.asp.words.NodeUtils.warning(shape.getDocument().getWarningCallback(), 65536, 17, "Invalid textbox link for shape {0}, removed.", new Object[]{shape.getId()});
    }

    private java.util.ArrayList<ShapeBase> shapes = new java.util.ArrayList<>();
    /**
     * Keyed by outline attribute value, with lists in registration order; emptied by
     * resolvePending and buildChains.
     */
    private java.util.HashMap<Integer, java.util.ArrayList<ShapeBase>> pendingLinks = new java.util.HashMap<>();
    private UniqueIdAllocator idAllocator;
}
