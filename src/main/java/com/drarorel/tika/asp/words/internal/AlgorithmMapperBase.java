/*
 * Declares one mapping step from the algorithm a signer was given to the algorithm its signer info
 * records.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Maps the algorithm identifier a signer was given to the one written in its signer info (for
 * example a "digest with RSA" signature algorithm to plain RSA encryption).
 */
public interface AlgorithmMapperBase
{
    AlgorithmId mapAlgorithm(AlgorithmId algorithm);
}
