/*
 * Answers which operating system the JVM runs on by testing lowercased system properties, and runs
 * fontconfig commands as external processes. Every test reads the properties afresh. A missing
 * property reads as an empty string, so it matches nothing rather than failing.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * What the running system is, as the font lookup needs to know it, and a way to ask fontconfig
 * (fc-match, fc-list) about fonts.
 */
public final class Platform
{
	private Platform()
	{
	}

	public static boolean isWindows()
	{
		return osName().startsWith("windows");
	}

	public static boolean isMac()
	{
		String name = osName();
		return name.contains("mac") || name.contains("darwin");
	}

	/** Android runs on a Linux kernel but is reported apart from Linux. */
	public static boolean isAndroid()
	{
		return property("java.vendor").contains("android") || property("java.vm.vendor").contains("android")
			|| property("java.vm.name").contains("dalvik");
	}

	/** Linux other than Android. */
	public static boolean isLinux()
	{
		return osName().contains("linux") && !isAndroid();
	}

	/** Any system other than Windows: Linux, Android, the BSDs, Solaris and macOS. */
	public static boolean isUnix()
	{
		return !isWindows();
	}

	/**
	 * 0 Windows, 1 another Unix, 2 macOS, 3 Linux, 4 iOS, 5 Android.
	 */
	public static int getOsType()
	{
		// The first test that matches wins; Android is tested ahead of the name checks because its
		// os.name reads as Linux.
		if (isWindows())
			return 0;
		if (isAndroid())
			return 5;
		if (osName().contains("ios"))
			return 4;
		if (isMac())
			return 2;
		if (isLinux())
			return 3;
		return 1;
	}

	/**
	 * Runs a fontconfig command, such as {"fc-match", "-s", pattern}, and returns its output. When
	 * the command cannot be run (fontconfig is not installed) or fails, the result is not
	 * available.
	 */
	public static FontConfigResult getFontConfig(String[] command)
	{
		try
		{
			// Error output is discarded so it cannot fill a pipe and stall the command, and stdin
			// is closed next so a command that reads input sees its end at once.
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			process.getOutputStream().close();
			// The output is read to its end before waitFor, since a process blocked on a full
			// output pipe would never exit.
			String output = readAll(process.getInputStream());
			int exitCode = process.waitFor();
			// A non-zero exit keeps whatever output was produced but marks the result as failed.
			return new FontConfigResult(exitCode == 0, output);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that catching the exception cleared, so callers further
			// up still see the interruption.
			Thread.currentThread().interrupt();
			return new FontConfigResult(false, null);
		}
		catch (Exception e)
		{
			return new FontConfigResult(false, null);
		}
	}

	private static String readAll(InputStream stream) throws Exception
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = stream.read(chunk)) > 0)
				bytes.write(chunk, 0, read);
			// The bytes are decoded as UTF-8 only once all have been read, so a character split
			// across two reads is not broken.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
		finally
		{
			stream.close();
		}
	}

	private static String osName()
	{
		return property("os.name");
	}

	private static String property(String name)
	{
		String value = System.getProperty(name);
		return value == null ? "" : value.toLowerCase(Locale.ROOT);
	}
}
