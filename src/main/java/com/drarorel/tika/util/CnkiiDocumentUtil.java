/*
 * Helpers for tag replacement: copying a stream into memory, adding a picture to a POI run with
 * sizes in centimetres, swapping a text tag for a new styled run, and inserting HTML at a run in
 * the other document model. Picture calls rely on the caller passing the same in-memory stream
 * again and again, which is why that stream is rewound after each copy.
 */
package com.drarorel.tika.util;

import com.drarorel.tika.asp.words.Document;
import com.drarorel.tika.asp.words.DocumentBuilder;
import com.drarorel.tika.asp.words.Paragraph;
import com.drarorel.tika.asp.words.Run;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CnkiiDocumentUtil {

    public static ByteArrayInputStream convertToByteArrayInputStream(InputStream inputStream) throws IOException {
        // Reads the stream to its end, so a stream that is not held in memory cannot be read again
        // afterwards.
        byte[] byteArray = IOUtils.toByteArray(inputStream);
        return new ByteArrayInputStream(byteArray);
    }

    public static void addPicture(XWPFRun utilR, InputStream inputStream, int pictureTypePng, String fileName, int width, int height) {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = convertToByteArrayInputStream(inputStream);
            // A picture held in memory is read again from its start by the next place of the tag.
            if (inputStream instanceof ByteArrayInputStream) inputStream.reset();
            // Example: a width of 5 gives 5 × 28.3464567 ≈ 141.73 points, about 1,800,000 EMU.
            utilR.addPicture(byteArrayInputStream, pictureTypePng, fileName, cmToEmu(width), cmToEmu(height));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void replaceCheckboxPlaceholder(XWPFParagraph para, String find, String textBass, String FontFace, double fontSize) {
        List<XWPFRun> runs = para.getRuns();
        for(XWPFRun run  : runs){
            String text = run.getText(0);
            // The whole first text of the matching run is blanked. A new run with the value and
            // font is inserted at that run's index, so it sits just before the emptied run. Only
            // the first matching run in the paragraph changes.
            if(text != null && text.contains(find)){
                // 删除占位符
                run.setText("", 0);
                // 插入真实值
                XWPFRun newRun = para.insertNewRun(para.getRuns().indexOf(run));
                newRun.setText(textBass);
                newRun.setFontFamily(FontFace);
                newRun.setFontSize(fontSize);
                break;
            }
        }
    }
    // 厘米先换算为磅，再转换为 EMU
    public static int cmToEmu(double cm) {
        // 28.3464567 is 72 points per inch divided by 2.54 cm per inch; Units.toEMU then converts
        // points at 12700 EMU per point.
        double points = cm * 28.3464567;
        return Units.toEMU((float) points);
    }

    public static void replaceCustomTagInParagraph(Paragraph paragraph, String tag, String htmlContent) throws Exception {
        DocumentBuilder builder = null;
        try{
            builder = new DocumentBuilder((Document) paragraph.getDocument());
        }catch (Exception e){
            e.printStackTrace();
        }

        // 定位到当前段落
        builder.moveTo(paragraph);

        // 找到包含自定义标签的 Run
        Run run = findRunContainingText(paragraph, tag);
        // If no single run holds the whole tag, nothing is inserted or removed. Otherwise the HTML
        // is inserted at the run's position before the tag is stripped, and only the tag text is
        // removed, so the rest of the run's text stays.
        if (run != null) {
            // 移动到 Run 的位置
            builder.moveTo(run);

            // 插入 HTML 内容
            builder.insertHtml(htmlContent);

            // 删除原始的自定义标签
            removeTextFromRun(run, tag);
        }
    }

    public static Run findRunContainingText(Paragraph paragraph, String searchText) {
        for (Run run : paragraph.getRuns()) {
            // Returns the first run whose text contains the search text, or null if none does.
            if (run.getText().contains(searchText)) {
                return run;
            }
        }
        return null;
    }

    public static void removeTextFromRun(Run run, String textToRemove) {
        String originalText = run.getText();
        // replace removes every occurrence of the tag in the run, not just the first.
        String newText = originalText.replace(textToRemove, "");
        try {
            run.setText(newText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
