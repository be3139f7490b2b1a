/*
 * Evaluates a SignatureReference into a ByteBuffer2; the call may throw.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;

interface ExpressionEvaluator
{
	public abstract ByteBuffer2 evaluate(SignatureReference field) throws Exception;
}
