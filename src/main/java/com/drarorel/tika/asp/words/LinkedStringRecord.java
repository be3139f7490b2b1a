/*
 * Writes a link record: a version word, a name length field, a flag word, an id word and sixteen
 * zero bytes, four zero date bytes, then the link path as UTF-16LE behind two length fields.
 * setLinkPath supplies the path that writeTo encodes.
 */
package com.drarorel.tika.asp.words;

/**
 * 链接字符串
 */
final class LinkedStringRecord extends NamedBase
{
    /**
     * 将信息写入二进制写入器
     */
    @Override
    final void writeTo(com.drarorel.tika.asp.words.internal.LittleEndianWriter binaryWriter) throws Exception
    {
        // 写入版本
        binaryWriter.writeShort((short) 0);

        // 添加名字 (if not empty)
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(null))
        {
            binaryWriter.writeInt(((String) null).length() + 1);
            NodeUtils.writeString(binaryWriter, (String) null, 1251, false);
        }
        else
        {
            binaryWriter.writeInt(0);
        }

        // 添加标志
        binaryWriter.writeShort((short) 0xFFFFFFFF);

        // 写入ole接口id
        binaryWriter.writeShort((short) 0xDEAD);
        binaryWriter.writeBytes(new byte[16]);

        // 写入更改日期
        binaryWriter.writeBytes(new byte[4]);

        // 写入链接路径
        byte[] oleData = com.drarorel.tika.asp.words.internal.Encodings.getUnicode().getBytes(this.linkPath);
        // The first length adds six for the following length int and the 0x0003 word; e.g. a
        // 10-character path gives 20 bytes, written as 26 and then 20.
        binaryWriter.writeInt(oleData.length + 6);
        binaryWriter.writeInt(oleData.length);

        binaryWriter.writeShort((short) 0x0003);
        // The path bytes are UTF-16LE (Encodings.getUnicode()), with no terminator.
        binaryWriter.writeBytes(oleData);
    }

    /**
     * 获取引用
     */
    @Override
    final com.drarorel.tika.asp.words.internal.ClassId getClassId()
    {
        return oleInterfaceId;
    }

    /**
     * 设置链接路径
     */
    final void setLinkPath(String linkPath)
    {
        this.linkPath = linkPath;
    }

    /**
     * 链接路径
     */
    private String linkPath;
}
