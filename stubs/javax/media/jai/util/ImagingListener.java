/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package javax.media.jai.util;

/** Told of an error that happens while an operation runs. */
public interface ImagingListener {
    boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) throws RuntimeException;
}
