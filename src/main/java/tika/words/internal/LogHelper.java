/*
 * Configures one package logger and offers static helpers that log messages and throwables through
 * it. The static initializer removes any existing handlers, stops forwarding to parent handlers,
 * installs a SplitStreamHandler and sets the logger level to SEVERE, so the logger itself drops
 * records below SEVERE. That handler writes records up to WARNING to System.out with
 * RecordFormatter and passes higher ones to a ConsoleHandler.
 */
package tika.words.internal;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public final class LogHelper {

	private static final Logger logger = Logger.getLogger("gti.cn.tika.words");

	static {
		initLogging();
	}

	private static void initLogging() {
		Level logLevel;
		logLevel = Level.SEVERE;
		Handler logHandler = new SplitStreamHandler(new RecordFormatter(),Level.WARNING);
		attachHandler(logger, logHandler, logLevel);
	}

	private static void attachHandler(Logger logger, Handler myHandler, Level logLevel) {
		Handler[] handlers;
		Handler handler;
		int i;
		if ((handlers = logger.getHandlers()) != null) {
			Handler[] handlersCopy = handlers;
			int count = handlers.length;

			for (i = 0; i < count; ++i) {
				handler = handlersCopy[i];
				logger.removeHandler(handler);
			}
		}

		logger.setUseParentHandlers(false);
		logger.addHandler(myHandler);
		logger.setLevel(logLevel);
	}

	/**
	 * Only messages[0] is logged, as in logWarning and logSevere; calling with no arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void logInfo(String... message) {
		String[] messages = message;
		int lastIndex = 0;

		for (int i = 0; i <= lastIndex; ++i) {
			String msg = messages[i];
			logger.info(msg);
		}

	}

	public static void logWarning(String... message) {
		String[] messages = message;
		int lastIndex = 0;

		for (int i = 0; i <= lastIndex; ++i) {
			String msg = messages[i];
			logger.warning(msg);
		}

	}

	public static void logWarningWithThrowable(String message, Throwable throwable) {
		logger.log(Level.WARNING, message, throwable);
	}

	public static void logWarningThrowable(Throwable throwable) {
		logger.log(Level.WARNING, "", throwable);
	}

	public static void logSevere(String... message) {
		String[] messages = message;
		int lastIndex = 0;

		for (int i = 0; i <= lastIndex; ++i) {
			String msg = messages[i];
			logger.severe(msg);
		}

	}

	public static void logSevereThrowable(Throwable throwable) {
		logger.log(Level.SEVERE, "", throwable);
	}

	static final class RecordFormatter extends Formatter {
		@Override
		public final String format(LogRecord record) {
			String throwableString;
			if (record.getThrown() == null) {
				throwableString = "";
			} else {
				// Builds a tab, the throwable's class as Class.toString prints it, a colon and its
				// message, a newline, then one line per stack frame prefixed by two tabs.
				throwableString = String.format("\t%s: %s\n%s", new Object[]{
						record.getThrown().getClass(), record.getThrown().getMessage(),
						formatStackTrace(record.getThrown().getStackTrace())});
			}

			// Argument 1 is the record time in milliseconds, and each %1$t conversion reads it for
			// year-month-day, hour:minute:second and zone; the logger name is a fixed string, not
			// the record's own name.
			return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %1$tZ %2$s: %3$s\n%4$s",
					new Object[]{Long.valueOf(record.getMillis()), "gti.cn.tika.words", record.getMessage(),
							throwableString});
		}

		private static String formatStackTrace(StackTraceElement[] stackTrace) {
			if (stackTrace != null && stackTrace.length != 0) {
				StringBuilder sb = new StringBuilder();
				StackTraceElement[] elements = stackTrace;
				int count = stackTrace.length;

				for (int i = 0; i < count; ++i) {
					StackTraceElement ste = elements[i];
					sb.append('\t').append('\t').append(ste).append('\n');
				}

				return sb.toString();
			} else {
				return "";
			}
		}
	}

	static final class SplitStreamHandler extends StreamHandler {
		private final ConsoleHandler consoleHandler = new ConsoleHandler();
		private final int level;

		/**
		 * The split level is stored as its int value so that publish can compare it against each
		 * record's level.
		 */
		SplitStreamHandler(Formatter formatter, Level splitLevel) {
			super(System.out, formatter);
			if (splitLevel == null) {
				throw new IllegalArgumentException("Level");
			} else {
				this.level = splitLevel.intValue();
			}
		}

		@Override
		public final synchronized void publish(LogRecord logRecord) {
			// Records at or below the split level, such as WARNING (900) or INFO (800), go to
			// System.out and are flushed at once; SEVERE (1000) goes to the ConsoleHandler, which
			// writes to System.err with its own formatter.
			if (logRecord.getLevel().intValue() <= this.level) {
				super.publish(logRecord);
				super.flush();
			} else {
				this.consoleHandler.publish(logRecord);
				this.consoleHandler.flush();
			}

		}
	}
}
