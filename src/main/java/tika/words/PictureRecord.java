/*
 * Serializes a picture's title, data and comment as a typed record whose option flags tell which
 * of the three follow.
 */
package tika.words;

import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;

/**
 * 表示图片记录。
 */
final class PictureRecord
{

	private PictureRecord()
	{

	}

	/**
	 * 创建一个新的图片记录。
	 *
	 * @param data
	 *            图片数据。
	 * @param comment
	 *            图片描述。
	 * @param title
	 *            图片标题。
	 */
	PictureRecord(String data, String comment, String title)
	{
		this.data = data;
		this.comment = comment;
		this.title = title;
	}

	/**
	 * 图片标题。
	 */
	private String title;
	/**
	 * 图片数据。
	 */
	private String data;
	/**
	 * 图片描述。
	 */
	private String comment;

	final void write(StreamWriter h) throws Exception
	{
		// Write the record type.
		h.writeShort(2);
		// Title sets bit 7, data sets bits 0 and 1, and comment sets bit 3; for example, a title
		// and comment with no data give 0x88 (136).
		short options = 0;

		if (StringUtil.isNotEmpty(title))
			options |= 1 << 7;
		if (StringUtil.isNotEmpty(data))
			options |= 1 | (1 << 1);
		if (StringUtil.isNotEmpty(comment))
			options |= 1 << 3;

		h.writeShort(options);

		// Fields are written only when present and always in the order title, data, comment, so a
		// reader must check the flags to know which ones follow.
		if (StringUtil.isNotEmpty(title))
		{
			NodeUtils.writeString(title, h);
		}

		if (StringUtil.isNotEmpty(data))
		{
			StringOperand image = new StringOperand(data);
			// The operand's buffer bytes are written before the operand writes itself.
			h.writeBytes(image.getBuffer().toByteArray());
			image.write(h);
		}

		if (StringUtil.isNotEmpty(comment))
		{
			NodeUtils.writeString(comment, h);
		}
	}
}
