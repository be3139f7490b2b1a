/*
 * Computes a hash over the bytes written to it, using a digest engine chosen by an integer
 * algorithm code. The constructor maps the code to an engine and builds the digest. writeBytes
 * feeds data into the digest's output, readBytes closes that output and copies the finished hash
 * into the caller's buffer, and reset passes straight to the digest. Any code other than 1 to 5 or
 * 8 raises IllegalStateException.
 */
package tika.words.internal;

import tika.words.FipsUnapprovedOperationException;

import java.io.IOException;

/**
 * Stream which passes bytes through a digest.
 */
final class DigestStream implements Codec {
    private DigestEngine digest;

    /**
     * Engines that are StandardDigest instances go through the standard builder. Any other engine
     * is refused in FIPS mode, with the error naming the algorithm from getAlgorithmInfo, before
     * the extended builder is used.
     */
    DigestStream(int algorithm) {
        KeyAccessor engine = getAlgorithm(algorithm);

        if (engine instanceof StandardDigest) {
            new StandardDigests.Builder<>();
            digest = StandardDigests.Builder.create((StandardDigests.Algorithm) engine);
        } else {
            if (FipsMode.isInFipsMode()) {
                throw new FipsUnapprovedOperationException(new StringBuilder().append("An attempt to open a file which uses ").append(getAlgorithmInfo(algorithm).getName()).append(" algorithm. This algorithm is not on the FIPS approved algorithms list.").toString());
            }

            new ExtendedDigests.Builder();
            digest = ExtendedDigests.Builder.create((ExtendedDigest) engine);
        }
    }

    @Override
    public final void writeBytes(byte[] buffer, int offset, int count) {
        digest.getOutput().write(buffer, offset, count);
    }

    /**
     * Intended as the final step: the output is flushed and closed before finish. A failure while
     * closing is only logged, so the hash is still produced.
     */
    @Override
    public final int readBytes(byte[] buffer, int offset) {
        try {
            digest.getOutput().flush();
            digest.getOutput().close();
        } catch (IOException ex) {
            LogHelper.logWarningThrowable(ex);
        }

        byte[] hash = digest.finish();

        // The hash is copied to the start of buffer, which must hold at least hash.length bytes or
        // arraycopy throws.
        System.arraycopy(hash, 0, buffer, 0, hash.length);

        return hash.length;
    }

    @Override
    public final int getCount() {
        return digest.getCount();
    }

    @Override
    public final void reset() {
        digest.reset();
    }

    /**
     * Codes 6 and 7 have no mapping and fail like any other unknown code.
     */
    private static KeyAccessor getAlgorithm(int algorithm) {
        switch (algorithm) {
            case 1:
                return StandardDigests.ALGORITHM_1;
            case 2:
                return StandardDigests.ALGORITHM_2;
            case 3:
                return StandardDigests.ALGORITHM_3;
            case 4:
                return StandardDigests.ALGORITHM_4;
            case 5:
                return StandardDigests.ALGORITHM_5;
            case 8:
                return ExtendedDigests.ALGORITHM_8;
            default:
                throw new IllegalStateException(new StringBuilder().append("Unsupported hash algorithm: ").append(algorithm).toString());
        }
    }

    /**
     * Uses the same codes as getAlgorithm, so the two switches must be changed together.
     */
    public static AlgorithmInfo getAlgorithmInfo(int algorithm) {
        switch (algorithm) {
            case 1:
                return StandardDigests.Registry.INFO_1;
            case 2:
                return StandardDigests.Registry.INFO_2;
            case 3:
                return StandardDigests.Registry.INFO_3;
            case 4:
                return StandardDigests.Registry.INFO_4;
            case 5:
                return StandardDigests.Registry.INFO_5;
            case 8:
                return ExtendedDigests.Registry.INFO_8;
            default:
                throw new IllegalStateException(new StringBuilder().append("Unsupported hash algorithm: ").append(algorithm).toString());
        }
    }
}
