package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class LinkInfoRecord extends NamedOleEntry {

    static LinkInfoRecord read(ContentSource source) throws Exception {
        if (source.hasEntry("\u0003LinkInfo")) {
            return new LinkInfoRecord(new StreamReader(source.openEntry("\u0003LinkInfo")));
        } else {
            return null;
        }
    }

    LinkInfoRecord(String localBasePath, String commonPathSuffix) {
        this.localBasePath = localBasePath;
        this.commonPathSuffix = commonPathSuffix;
    }

    @Override protected final void writeBody(StreamWriter output) throws Exception {
        NodeUtils.writeString(output, StringUtil.hasChars(localBasePath) ? this.localBasePath : "", 1251, true);
        NodeUtils.writeString(output, StringUtil.hasChars(commonPathSuffix) ? this.commonPathSuffix : "", 1251, true);
    }

    @Override protected final String getName() { return "\u0003LinkInfo"; }

    final String getLocalBasePath() {
        return localBasePath;
    }

    final String getCommonPathSuffix() {
        return commonPathSuffix;
    }

    private LinkInfoRecord(StreamReader input) throws Exception {
        short length = input.readInt16();
        localBasePath = (TextEncoding.getEncoding(1251).getString(input.readBytes(length)));
        localBasePath = (MessageFormatter.trimChar(localBasePath, '\0'));
        length = input.readInt16();
        commonPathSuffix = (TextEncoding.getEncoding(1251).getString(input.readBytes(length)));
        commonPathSuffix = (MessageFormatter.trimChar(commonPathSuffix, '\0'));
    }

    private String localBasePath;
    private String commonPathSuffix;
}
