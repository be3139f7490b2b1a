/*
 * Produces a PemObject on demand; PemObject implements this by returning itself.
 */
package tika.words.internal;

public interface ObjectGenerator {
    PemObject generate()
            throws PemGenerationException;

}
