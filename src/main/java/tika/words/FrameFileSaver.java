/*
 * Saves a frame's data bytes and returns the bare file name, taken from the last segment of the
 * frame's file name. With an owner, the bytes are added to it as an octet-stream resource.
 * Otherwise they are written to a stream from openWriteStream after validate runs.
 */
package tika.words;

import tika.words.internal.FileStream;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;
import tika.words.internal.Units;

final class FrameFileSaver extends ResourcePath {
  
  FrameFileSaver(String basePath, ChildEntryList parentTarget) throws Exception {
    super(basePath, parentTarget, "", "", 
      "Frame file cannot be written to disk when saving the document to a stream.", false, false);
  }
  
  final String saveFrame(DocumentProperties2 properties) throws Exception {
    properties.hasPendingChanges();
    StringUtil.hasText(properties.getFileName());
    String fileName = PathUtils.getFileName(properties.getFileName());
    // With an owner, no stream is opened and validate is never called.
    if (getOwner() != null) {
      getOwner().addResource(
        new ByteArraySource("application/octet-stream", fileName, properties.getData()));
    } else {
      validate();
      FileStream stream = Units.toFileStream(
        openWriteStream(fileName));
      // The finally block closes the stream even when the write throws.
      try {
        stream.write(properties.getData(), 0, properties.getData().length);
      } finally {
        stream.close();
      }
    }
    return fileName;
  }

}
