/*
 * Registers each passed content type with the writer as a SecretKeyFactory or KeyGenerator
 * algorithm, with every entry sharing one attributes object.
 */
package com.drarorel.tika.asp.words.internal;

abstract class AlgorithmRegistrar extends FallbackMissing {
    protected static void registerSecretKeyFactories(OdfXmlWriter writer, String input1, AlgorithmAttributes input2, ContentType... input3) {
        ContentType[] inputs = input3;
        for (int i = 0; i < inputs.length; i++) {
            ContentType input4 = inputs[i];
            // The name is the prefix, then "$", then the type's toString(); passing zero types
            // registers nothing.
            writer.addAlgorithm("SecretKeyFactory", input4, input1 + "$" + input4, input2);
        }
    }

    protected static void registerKeyGenerators(OdfXmlWriter writer, String input1, AlgorithmAttributes input2, ContentType... input3) {
        for (ContentType input4 : input3) {
            writer.addAlgorithm("KeyGenerator", input4, input1 + "$" + input4, input2);
        }
    }

}
