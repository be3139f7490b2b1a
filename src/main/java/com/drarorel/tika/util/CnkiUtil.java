/*
 * Buffers a whole input stream in memory and returns it as a ByteArrayInputStream, which supports
 * mark and reset for rereading.
 */
package com.drarorel.tika.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;

public class CnkiUtil {

	
	/**
	 * Reads the source to its end before returning, so the full content must fit in memory.
	 */
	public static ByteArrayInputStream convertToByteArrayInputStream(InputStream inputStream) throws IOException {
		// 将其读取到 byte[] 中
	    byte[] byteArr = IOUtils.toByteArray(inputStream);
	    // 将 byte[] 转换为 ByteArrayInputStream
	    return new ByteArrayInputStream(byteArr);
	}
	
	
}
