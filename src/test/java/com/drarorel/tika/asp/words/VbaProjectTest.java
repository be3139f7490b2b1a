/*
 * Adds a module whose source holds an accented Latin letter to a new project, builds its storage,
 * decompresses the module stream, and decodes the result with the project's code page.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;

/** A VBA project and the streams it saves. */
class VbaProjectTest {
    @Test
    void aNewProjectSavesWesternAccentsInModuleSource() throws Exception {
        VbaProject project = new VbaProject();
        VbaModule module = new VbaModule();
        module.setName("Module1");
        module.setSourceCode("' café");
        project.getModules().add(module);

        ByteBuffer2 stream = project.buildStorage().getStorage("VBA").getStream("Module1");
        // The stream is rewound so decompression starts at its first byte.
        stream.setPosition(0);
        ByteBuffer2 source = new ByteBuffer2();
        Lz77Codec.decompress(stream, source);

        // The charset name is windows- followed by the code page, so the new project's code page
        // must name a charset that Java knows.
        assertEquals("' café", new String(source.toByteArray(), Charset.forName("windows-" + project.getCodePage())));
    }
}
