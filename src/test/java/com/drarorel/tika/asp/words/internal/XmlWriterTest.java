package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class XmlWriterTest {
    @Test
    void invalidNamesThatSanitizeAlikeGetDistinctSafeNames() {
        ObjectSet<String> names = new ObjectSet<String>();
        names.add("a/b.html");
        names.add("a b.html");
        EndMarkerMap<String> map = XmlWriter.buildSafeNameMap(names);
        assertNotEquals(map.get("a/b.html"), map.get("a b.html"));
    }
}
