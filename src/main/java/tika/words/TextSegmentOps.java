/*
 * Implements the segment accessor callbacks for text runs and space entities. Sizes come from
 * string lengths and counts come from the run formatting's measurer. Splitting or joining moves
 * text or length values between two segments.
 */
package tika.words;

final class TextSegmentOps extends SegmentAccessor {
    @Override
    final int getSize(TextRun2 segment) throws Exception {
        return segment.getText().length();
    }

    @Override
    final int getCount(Span segment) throws Exception {
        return segment.getFormatting().getMeasurer().measureText(segment.getText());
    }

    @Override
    final int getValueAt(TextRun2 segment, int offsetIdx, int cnt) throws Exception {
        // The end index works out to cnt + 1, so cnt is an inclusive end position: for text
        // "hello" with offsetIdx 1 and cnt 3, "ell" is measured.
        String substr = segment.getText().substring(offsetIdx, offsetIdx + (cnt - offsetIdx + 1));
        int result;
        result = segment.getFormatting().getMeasurer().measureText(substr);
        return result;
    }

    @Override
    final int getLength(Span segment, int index) throws Exception {
        char ch = segment.getText().charAt(index);
        return segment.getFormatting().getMeasurer().measureChar(ch);
    }

    @Override
    final void copyFloatRange(SpacesEntity destSegment, SpacesEntity srcSegment, int cnt) throws Exception {
        // This is the same split applied to lengths: dest 10 with cnt 4 leaves dest 6 and src 4.
        destSegment.setLength(destSegment.getLength() - cnt);
        srcSegment.setLength(cnt);
    }

    @Override
    final void copyByteRange(TextRun2 destSegment, TextRun2 srcSegment, int cnt) throws Exception {
        String str = destSegment.getText();
        // The first cnt characters replace srcSegment's text and destSegment keeps the rest:
        // "abcdef" with cnt 2 leaves dest "cdef" and src "ab".
        String remainText = str.substring(0, 0 + cnt);
        destSegment.setText(str.substring(cnt, cnt + (str.length() - cnt)));
        srcSegment.setText(remainText);
    }

    @Override
    final char getChar(Span segment, int index) throws Exception {
        return segment.getText().charAt(index);
    }

    @Override
    final void copyBytes(TextRun2 destSegment, TextRun2 srcSegment) throws Exception {
        destSegment.setText(destSegment.getText() + srcSegment.getText());
    }

    @Override
    final void copyFloats(SpacesEntity destSegment, SpacesEntity srcSegment) throws Exception {
        destSegment.setLength(destSegment.getLength() + srcSegment.getLength());
    }

    @Override
    final void release(Span segment) {
    }
}
