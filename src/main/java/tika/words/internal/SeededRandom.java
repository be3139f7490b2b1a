/*
 * Wraps a random bit generator built through DrbgFactory. The constructor picks a hash digest by
 * number, gives the builder an entropy source over a SecureRandom, and keeps the resulting engine.
 * nextBytes and fillBytes pass straight to that engine.
 */
package tika.words.internal;

import java.security.SecureRandom;

/**
 * Provides a random bytes generator seeded from SecureRandom.
 */
final class SeededRandom implements RandomSource
{
    /**
     * Creates a generator that uses the hash algorithm selected by the given number.
     */
    SeededRandom(int securityStrength)
    {
        SecureRandom strongSource = new SecureRandom();
        EntropySourceProvider entropyProvider =
                new EntropySourceProvider(strongSource,
                        true);

        DrbgFactory.Digest engineParams = selectParams(securityStrength);

        // Security strength and required entropy bits are fixed at 256 whatever digest is chosen.
        // The build call receives 16 bytes from generateSeed along with true and null.
        engine = engineParams.fromEntropySource(entropyProvider).setSecurityStrength(256).setEntropyBitsRequired(256).build(strongSource.generateSeed(16),
                true, null);
    }

    @Override
    public final void nextBytes(byte[] buf)
    {
        engine.nextBytes(buf);
    }

    @Override
    public final void fillBytes(byte[] seed)
    {
        engine.setSeed(seed);
    }

    private static DrbgFactory.Digest selectParams(int securityStrength)
    {
        // Numbers 1 to 5 select SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 in that order. Any
        // other number throws IllegalStateException, so the constructor fails before any engine
        // exists.
        switch (securityStrength) {
            case 1:
                return DrbgFactory.SHA1;
            case 2:
                return DrbgFactory.SHA224;
            case 3:
                return DrbgFactory.SHA256;
            case 4:
                return DrbgFactory.SHA384;
            case 5:
                return DrbgFactory.SHA512;
            default:
                throw new IllegalStateException(
                        "Unsupported hash algorithm: " + securityStrength);
        }
    }

    private final RandomEngine engine;
}
