/*
 * Converts a color to floats and sets it as the front-face material: with implicit materials,
 * surface mode 7 adds specular, shininess and emission, while other modes set only ambient and
 * diffuse; without them the floats go to GL.applyLegacy. The unsupported-mode warning is sent
 * once, at construction, not on each color.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.Face;
import tika.words.internal.GL;
import tika.words.internal.MaterialParam;

final class MaterialApplier implements ShapeListener
{
	MaterialApplier(int surfaceMode, boolean implicitMaterials, IWarningCallback warningCallback)
	{
		this.surfaceMode = surfaceMode;
		this.implicitMaterials = implicitMaterials;
		this.warningCallback = warningCallback;

		warnIfUnsupported();
	}

	@Override
	public final void applyMaterial(ColorValue color)
	{
		float[] c = CollectionUtil.toFloats(color);

		if (implicitMaterials)
		{
			switch (surfaceMode)
			{
			case 7:
				applyFullMaterial(c);
				break;
			default:
				applyAmbientDiffuse(c);
				break;
			}
		}
		else
		{
			GL.applyLegacy(c);
		}
	}

	private static void applyAmbientDiffuse(float[] color)
	{
		GL.setMaterial(Face.FRONT, MaterialParam.AMBIENT, color);
		GL.setMaterial(Face.FRONT, MaterialParam.DIFFUSE, color);
	}

	private static void applyFullMaterial(float[] color)
	{
		float[] emission = CollectionUtil.toFloats(ColorValue.DEFAULT_EMISSION);
		float[] specColor = CollectionUtil.toFloats(ColorValue.DEFAULT_SPECULAR);

		GL.setMaterial(Face.FRONT, MaterialParam.SPECULAR, specColor);
		// Shininess is a single scalar, fixed at 8 for every color.
		GL.setMaterial(Face.FRONT, MaterialParam.SHININESS, 8.0f);
		GL.setMaterial(Face.FRONT, MaterialParam.AMBIENT, color);
		GL.setMaterial(Face.FRONT, MaterialParam.EMISSION, emission);
		GL.setMaterial(Face.FRONT, MaterialParam.DIFFUSE, color);
	}

	private void warnIfUnsupported()
	{
		// Warns exactly when applyMaterial would take its ambient-and-diffuse branch; with
		// implicit materials off, no mode warns.
		if (implicitMaterials && surfaceMode != 7)
		{
			NodeUtils.emitWarning(warningCallback, 16711680, 4,
					"Unsupported material type for shape.");
		}
	}

	private int surfaceMode;
	private boolean implicitMaterials;
	private IWarningCallback warningCallback;
}
