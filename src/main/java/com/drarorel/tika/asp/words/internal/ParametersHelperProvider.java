/*
 * Supplies an AgreementParameters helper typed by its parameter and destroyable key holder types.
 */
package com.drarorel.tika.asp.words.internal;

public interface ParametersHelperProvider<T extends HashAlgorithmType, P extends ParameterSpecs.Parameters, S extends DestroyableKeyHolder> {
    AgreementParameters<P, S> createHelper();
}
