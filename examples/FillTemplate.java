/*
 * Runs a fixed sequence on one CnkiDocument: load from args[0], print what getWordTag returns,
 * apply each replacement, add the watermark, then write to args[1].
 */
import com.drarorel.tika.ben.CnkiDocument;
import com.drarorel.tika.common.DocumentCommUtils;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Fills a .docx template: prints its tags, puts each value given as name=value in place of
 * {{name}} in body and tables, adds a text watermark and writes the result.
 * Usage: java -cp ... examples/FillTemplate.java template.docx out.docx [name=value ...]
 */
public class FillTemplate {
    public static void main(String[] args) throws Exception {
        CnkiDocument doc = CnkiDocument.getDoc(new FileInputStream(args[0]));
        System.out.println(DocumentCommUtils.getWordTag(doc));
        for (int i = 2; i < args.length; i++) {
            // Limit 2 keeps any later '=' in the value, so title=a=b replaces {{title}} with a=b.
            // An argument with no '=' has no pair[1] and throws ArrayIndexOutOfBoundsException.
            String[] pair = args[i].split("=", 2);
            DocumentCommUtils.replacementTextAll(doc, "{{" + pair[0] + "}}", pair[1]);
        }
        DocumentCommUtils.AddWatermarkTxt(doc, "DRAFT", 40, "Arial", Color.LIGHT_GRAY);
        try (FileOutputStream out = new FileOutputStream(args[1])) {
            doc.write(out);
        }
    }
}
