/*
 * Keeps a static mode and flag shared by all threads, set to 0x30 and true when the class loads,
 * plus a per-thread integer that starts at 0.
 */
package tika.words;

final class ThreadSettings {
	
private static void clear() {
	mode = 0x30;
	flag = true;
	threadValue.set(0);
}

static int getBufferSize() {
	// Only mode 0x80 with the flag cleared gives 0x100; any other state, including the initial
	// one, gives 0x1000.
	if (mode == 0x80 && !flag)
	{
		return 0x100;
	}

	return 0x1000;
}

static int getThreadValue() {
	return threadValue.get();
}

static void setThreadValue(int value) {
	threadValue.set(value);
}



static int getMode() {
	return mode;
}

static void setMode(int value) {
	mode = value;
}

static void disableFlag(boolean value) {
	flag = false;
}

private static ThreadLocal<Integer> threadValue = new ThreadLocal<Integer>() {
	@Override
	protected final Integer initialValue() {
		return 0;
	}
};
private static int mode;
private static boolean flag;

static {
clear();
}
}
