/*
 * Registers key-factory and key-generator algorithms with a provider config, naming each
 * implementation as the prefix, a dollar sign and the variant.
 */
package tika.words.internal;

abstract class AlgorithmRegistrar extends BaseProvider {
    // Registers only the first two variants passed in.
    protected static void addSecretKeyFactories(ProviderConfig cc, String prefix, AttributeMap map, KeyVariant... pbe) {
        // Fewer than two variants throws ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 2; i++) {
            KeyVariant v = pbe[i];
            cc.addAlgorithm("SecretKeyFactory", v, prefix + "$" + v, map);
        }
    }

    protected static void addKeyGenerators(ProviderConfig cc, String prefix, AttributeMap map, KeyVariant... keyVariants) {
        for (KeyVariant v : keyVariants) {
            // For example, prefix Foo and variant X register class Foo$X.
            cc.addAlgorithm("KeyGenerator", v, prefix + "$" + v, map);
        }
    }
}
