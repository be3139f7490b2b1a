/*
 * Shared state for comparing two documents: id maps for each document, a node map, a list map and
 * the compare options.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.UniqueSet;

import java.util.HashMap;

final class DocumentPairContext {
    DocumentPairContext(Document firstDocument, Document secondDocument, CompareOptions options) {
        this.firstDocument = firstDocument;
        this.secondDocument = secondDocument;
        this.options = options;
    }

    final int getFirstMappedId(int originalId) {
        // An id with no mapping maps to itself: with no entry 5 gives 5, and after
        // putFirstMappedId(5, 9) it gives 9.
        return CollectionUtil.getOrDefault(this.firstIdMap, originalId, originalId);
    }

    final int getSecondMappedId(int originalId) {
        return CollectionUtil.getOrDefault(this.secondIdMap, originalId, originalId);
    }

    final boolean hasFirstMappedId(int originalId) {
        return this.firstIdMap.containsKey(originalId);
    }

    final boolean hasSecondMappedId(int originalId) {
        return this.secondIdMap.containsKey(originalId);
    }

    final void putFirstMappedId(int originalId, int mappedId) {
        this.firstIdMap.put(originalId, mappedId);
    }

    final boolean containsId(int id) {
        // True only for ids stored as second-document mapped ids; first-document mappings never
        // reach this set.
        return this.idSet.contains(id);
    }

    final void putSecondMappedId(int originalId, int mappedId) {
        this.secondIdMap.put(originalId, mappedId);
        // Each mapped id of the second document is recorded, so containsId can test whether an id
        // is already used.
        this.idSet.add(mappedId);
    }

    final Document getFirstDocument() {
        return this.firstDocument;
    }

    final Document getSecondDocument() {
        return this.secondDocument;
    }

    CompareOptions options;
    HashMap<Node, CompositeNode> nodeMap = new HashMap<>();
    PresetTypeMap listMap = new PresetTypeMap();
    private Document firstDocument;
    private Document secondDocument;
    private HashMap<Integer, Integer> firstIdMap = new HashMap<>();
    private HashMap<Integer, Integer> secondIdMap = new HashMap<>();
    private UniqueSet<Integer> idSet = new UniqueSet<>();
}
