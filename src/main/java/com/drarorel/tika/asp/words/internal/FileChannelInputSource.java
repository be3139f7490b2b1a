/*
 * Reads a file-backed source and repositions it by moving the file's channel directly, instead of
 * the parent's reread-and-skip approach to seeking.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileChannelInputSource extends RewindableInputSource 
{
	private FileChannel channel;
	
	public FileChannelInputSource(FileInputStream stream) throws Exception
	{
		super(stream);
		this.channel = stream.getChannel();
	}
	
	@Override
	public final long position() throws IOException
	{
		return this.channel.position();
	}
	
	@Override
	public final void setPosition(long position) throws Exception
	{
		this.channel.position(position);
	}
}
