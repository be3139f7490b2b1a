/*
 * Writes a frame's data and returns its bare file name for use in the frame's src attribute. When
 * the ResourceLocator has a source, the data is added to it as a ByteArrayPart. Otherwise it is
 * written to a file in the images folder.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FrameFileSaver extends ResourceLocator {
    FrameFileSaver(String imagesFolder, PartList resources) throws Exception {
        super(imagesFolder, resources, "", "", "Frame file cannot be written to disk when saving the document to a stream.", false, false);
    }

    final String saveFrame(Attachment frame) throws Exception {
        frame.hasChildren();
        StringUtil2.isNotEmpty(frame.getFileName());

        // Any directory part of the frame's file name is dropped, so the data lands directly under
        // the resource target.
        String filename = PathUtil.getFileName(frame.getFileName());
        if (this.getSource() != null) {
            this.getSource().addPart(new ByteArrayPart(filename, "application/octet-stream", frame.getData()));
        } else {
            this.ensureFolderExists();

            FileDictionarySource stream = NodeUtils.createFile(this.combinePath(filename));
            try {
                stream.write(frame.getData(), 0, frame.getData().length);
            } finally {
                stream.close();
            }
        }

        return filename;
    }
}
