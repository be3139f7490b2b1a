package tika.words;

import tika.words.internal.FileInfo;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;

/**
 Represents a FILESIZE field.<br/>
 The result is the size of the document's original file, in bytes, kilobytes or megabytes.

 */
public class FieldFileSize extends Field implements TypeLookup {
    /**
     Calculates the result of this instance field
     */
    @Override
    final FieldUpdater3 createResult() throws Exception {
        IntLiteral literal = computeSize(getStart().getMainDocument(),
                                          getCodeInfo());
        return new ResultField(this, literal);
    }

    /**
     Returns the size of the document's original file, scaled by the \m or \k switch.

     @param phase  The owner document
     @param codeInfo  The field code token text
     @return The size of the file, or zero if the document has no original file name.
     */
    private static IntLiteral computeSize(Document phase, NameResolver codeInfo) {
        // The size stays 0 when there is no original file name, and also when reading or scaling
        // the size throws, because the catch below swallows the exception.
        int size = 0;
        String originalFileName;
        if ((originalFileName = phase.getOriginalFileName()) != null) {
            try {
                FileInfo info;
                size = (int) (info = new FileInfo(originalFileName)).getSize();
                // \m is checked before \k, so with both switches set the result is in megabytes.
                // Both divisors are decimal: 3,000,000 bytes give 3 with \m and 3000 with \k.
                if (codeInfo.isKnown("\\m")) {
                    size = MathUtil.round(size / 1.0E6);
                }
                else if (codeInfo.isKnown("\\k")) size = MathUtil.round((double) size / 1000.0);
            }
            catch (Exception ex) {
            }
        }
        return new IntLiteral(size);
    }

    /**
     Returns the option to display the result in kilobytes (KB).
     */
    public boolean isInKilobytes() throws Exception {
        return (getCodeInfo()).isKnown("\\k");
    }

    public void isInKilobytes(boolean value) throws Exception {
        (getCodeInfo()).setSwitch("\\k", value);
    }

    /**
     Returns the option to display the result in megabytes (MB).
     */
    public boolean isInMegabytes() throws Exception {
        return (getCodeInfo()).isKnown("\\m");
    }

    public void isInMegabytes(boolean value) throws Exception {
        (getCodeInfo()).setSwitch("\\m", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String name) {
        return isUnitSwitch(name);
    }

    /**
     * Returns 1 for \k or \m and 0 for any other name. The case labels follow the entry order of
     * switchNames, so reordering that table changes the result.
     */
    static int isUnitSwitch(String switchName) {
        switch (switchNames.indexOfKeyword(switchName)) {
            case 0:
            case 1:
                return 1;
        }
        return 0;
    }

    /**
     * Lets the size be computed from a document and field code without a field instance.
     */
    static ElementBuilder resolver = new SizeResolver((byte) 0);

    static final class SizeResolver implements ElementBuilder {
        private SizeResolver() {
        }

        @Override
        public final ResultValue build(Document phase, NameResolver codeInfo) {
            return computeSize(phase, codeInfo);
        }

        SizeResolver(byte b) {
            this();
        }
    }
    private static final KeywordTable switchNames = new KeywordTable("\\k", "\\m");
}
