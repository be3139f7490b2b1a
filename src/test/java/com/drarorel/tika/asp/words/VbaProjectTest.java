/*
 * Builds VBA projects in memory and checks what survives saving. The first test decompresses a
 * module stream taken straight from the built storage and decodes it with the project's Windows
 * code page. The other two save a document holding a one-module project as DOCM and reload it.
 * They check the macro flags, the pending macro names and the signature bytes.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
        // Rewinding to 0 makes decompression start at the first byte of the module stream, not
        // wherever building left the position.
        stream.setPosition(0);
        ByteBuffer2 source = new ByteBuffer2();
        Lz77Codec.decompress(stream, source);

        // The charset name comes from the project's code page, so é only matches if the source was
        // encoded in that same code page.
        assertEquals("' café", new String(source.toByteArray(), Charset.forName("windows-" + project.getCodePage())));
    }

    @Test
    void aSavedMacroDocumentReadsBackItsEventsAndMacroNames() throws Exception {
        Document doc = macroDocument();
        doc.getVbaProject().addPendingString("Module1.A");
        doc.setMacroFlags(0x02); // eventDocOpen

        Document back = saveAndLoad(doc);
        assertEquals(0x02, back.getMacroFlags());
        assertEquals("[Module1.A]", String.valueOf(back.getVbaProject().getPendingStrings()));
    }

    @Test
    void aSavedMacroDocumentKeepsTheProjectSignature() throws Exception {
        Document doc = macroDocument();
        byte[] signature = { 4, 0, 0, 0, 8, 0, 0, 0, 1, 2, 3, 4 }; // size, header size, data
        doc.getVbaProject().setSignature(signature);

        Document back = saveAndLoad(doc);
        assertArrayEquals(signature, back.getVbaProject().getSignature());
    }

    private static Document macroDocument() throws Exception {
        Document doc = new Document();
        VbaProject project = new VbaProject();
        VbaModule module = new VbaModule();
        module.setName("Module1");
        module.setSourceCode("Sub A()\nEnd Sub");
        project.getModules().add(module);
        doc.setVbaProject(project);
        return doc;
    }

    /**
     * DOCM is the macro-enabled package format, so the VBA project is written into the saved file.
     */
    private static Document saveAndLoad(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.DOCM);
        return new Document(new ByteArrayInputStream(out.toByteArray()));
    }
}
