/*
 * Static helpers around random bytes. nextRandomBytes keeps one generator per thread in a
 * ThreadLocal, created lazily on that thread's first call, so threads never share generator state.
 */
package tika.words.internal;

import java.security.SecureRandom;

/**
 * Contains methods that generate random numbers.
 */
public final class RandomUtil
{
    /**
     * Per-thread counter, starting at zero.
     */
    private static ThreadLocal<Integer> threadCounter = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    /**
     * Keeps per-thread random number generators.
     */
    private static ThreadLocal<RandomSource> threadRandom = new ThreadLocal<RandomSource>() {
        @Override
        protected RandomSource initialValue() {
            return null;
        }
    };

    /**
     * Initialization flag.
     */
    private static boolean initialized = false;

    public static boolean isDebug()
    {
        return false;
    }

    /**
     * The arguments are ignored, and the shared empty value is always returned.
     */
    public static BinaryAttrValue emptyResult(Object... params)
    {
        return BinaryAttrValue.getEmpty();
    }
    /**
     * Generates 16 random bytes; the length argument is not used.
     */
    public static byte[] nextRandomBytes(int length)
    {
        // On first use in a thread, the generator from FipsMode.createRandom(3) receives 16 bytes
        // from SecureRandom.getSeed through fillBytes before any output is drawn.
        if (threadRandom.get() == null) {
            threadRandom.set(FipsMode.createRandom(3));
            byte[] seed = SecureRandom.getSeed(16);
            threadRandom.get().fillBytes(seed);
        }

        byte[] result = new byte[16];
        threadRandom.get().nextBytes(result);
        return result;
    }
}
