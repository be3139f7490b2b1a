package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.OpcDocument;

/**
 * 表示可以解析关系部件的主文档部件读取器。
 */
final class RelationshipLoader extends MainDocumentParser {
    /**
     * 使用指定的读取器初始化关系部件读取器的新实例。
     *
     * @param document           文档对象。
     * @param partLoader         部件加载器。
     * @param fontTablePart      字体表部件。
     * @param paragraphReader    段落读取器。
     * @param sectionReader      节读取器。
     * @param bookmarkReader     书签读取器。
     * @param document2OciParser 文档属性读取器。
     * @throws Exception 如果初始化部件读取器遇到任何问题。
     */
    RelationshipLoader(Document document, OpcDocument partLoader, PartHandle fontTablePart, StylesReader paragraphReader, BodyReader sectionReader, NumberingReader bookmarkReader, SectionReader document2OciParser) throws Exception {
        // Each loader gets its own new default load options and compliance object, so no settings
        // are shared with another load.
        super(partLoader, fontTablePart, document, new LoadOptions(), new DocumentCompliance(), paragraphReader, sectionReader, bookmarkReader, document2OciParser);
        fontTable = fontTablePart;
    }

    private PartHandle fontTable;

    /**
     * 获取部件。
     *
     * @param key 要匹配的键。
     * @return 返回部件；如果键不匹配，则为 null。
     * @throws Exception 如果解析部件内容遇到任何问题。
     */
    @Override
    final PartElement openReader(String key) throws Exception {
        // Only the key matching content type index 10 resolves, and always to the font table part
        // given at construction; any other key yields null, not an error.
        if (MessageFormatter.areEqual(key, new OoxmlNamespaces(false).getThemeType()))
            return new PartElement(fontTable, new DocumentCompliance());
        else
            return null;
    }

    /**
     * 获取一个值，指示是否读取文档属性。
     */
    @Override
    final boolean isPendingFlag() {
        return false;
    }

    /**
     * 初始化部件内容。
     *
     * @throws UnsupportedOperationException 总是抛出。
     */
    @Override
    protected final void initializeBody() {
        // Body reading is not supported by this loader; every call always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * 解析指定名称的名称属性。
     *
     * @param name 新名称。
     * @return 返回完整名称。
     */
    @Override
    public final String resolveName(String name) {
        // For example, the name "a.xml" becomes "reltaget/a.xml".
        return MessageFormatter.format("reltaget/{0}", name);
    }

    /**
     * 获取指定名称的目标部件的内容。
     *
     * @param name 名称。
     * @return 返回空字节数组。
     */
    @Override
    public final byte[] getImageBytes(String name) {
        // Target contents are never read; every name yields an empty array, never null.
        return new byte[0];
    }
}
