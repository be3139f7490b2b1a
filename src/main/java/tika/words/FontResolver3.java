/*
 * Resolves a signature reference to the bytes of the package part it names, passing the name
 * through FieldUtils.prependSlash before the lookup.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;

final class FontResolver3 implements ExpressionEvaluator
{
	FontResolver3(PackageParts parent)
	{
		this.parent = parent;
	}

	@Override
	public final ByteBuffer2 resolve(SignatureReference reference)
	{
		return parent.getParts().getPart(FieldUtils.prependSlash(reference.getName())).toByteBuffer();
	}

	
	private PackageParts parent;
}
