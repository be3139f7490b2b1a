/*
 * Drives per-shape lighting in three phases: setupLighting switches global lighting by the
 * two-sided flag, applyLighting rotates about z and sets up lights by the source's order value,
 * and restoreLighting resets light parameters and disables lights. Both later phases branch on the
 * same order value, so they match only while it stays unchanged.
 */
package tika.words;

import tika.words.internal.GL;
import tika.words.internal.GLTarget;
import tika.words.internal.LightModelParam;
import tika.words.internal.LightParam;
import tika.words.internal.PackedPoint;

final class LightingApplier implements StateController
{
	LightingApplier(LayoutStyle lightingSource, float offset, boolean twoSided,
			IWarningCallback warningCallback)
	{
		this.lightingSource = lightingSource;
		// The position is read once here; later changes to the source's position never reach
		// setupDefaultLight.
		this.bits = this.lightingSource.getPosition();
		this.twoSided = twoSided;
		this.offset = offset;

		// Offsets below 500000 are raised by 300000, e.g. 200000 becomes 500000, while 600000
		// stays as is.
		if (offset < 500000.0f)
			this.offset += 300000;

		this.warningCallback = warningCallback;
	}

	@Override
	public final void setupLighting()
	{
		if (twoSided)
		{
			GL.enable(GLTarget.LIGHTING);
			GL.setLightModel(LightModelParam.LIGHT_MODEL_TWO_SIDE, 0f);
			GL.setLightModel(LightModelParam.LIGHT_MODEL_AMBIENT, new float[] { 0, 0, 0, 1 });
		}

		else
			GL.disable(GLTarget.LIGHTING);
	}

	@Override
	public final void applyLighting()
	{
		// Rotate around the z axis.
		GL.pushState();
		GL.rotate(this.lightingSource.getRight(), 0, 0, 1);

		switch (this.lightingSource.getOrder())
		{
		case 12:
			LightingSetup.applyLightMode(this.lightingSource, this.offset);
			break;
		// Any order other than 12 falls back to one default light and reports a warning; both
		// branches still reach popState.
		default:
			this.setupDefaultLight();
			NodeUtils.emitWarning(warningCallback, 16711680, 4,
					"Unsupported lighting type for shape.");
			break;
		}

		GL.popState();
	}

	/**
	 * Restores GL state mutated inside setupLighting() and applyLighting().
	 */
	@Override
	public final void restoreLighting()
	{
		switch (this.lightingSource.getOrder())
		{
		case 12:
			// Order 12 resets and disables four lights; any other order resets and disables only
			// one.
			applyLight(16384);
			applyLight(16385);
			applyLight(16386);
			applyLight(16387);
			GL.disable(GLTarget.LIGHT_0);
			GL.disable(GLTarget.LIGHT_1);
			GL.disable(GLTarget.LIGHT_2);
			GL.disable(GLTarget.LIGHT_3);
			break;
		default:
			applyLight(16384);
			GL.disable(GLTarget.LIGHT_0);
			break;
		}

		GL.disable(GLTarget.LIGHTING);
	}

	/**
	 * Id 16384 gets black ambient plus diffuseColor for diffuse and specular; every other id gets
	 * ambientColor for all three.
	 */
	private void applyLight(int glLightId)
	{
		// The first light keeps a white diffuse and specular color.
		if (glLightId == 16384)
		{
			GL.setLightParam(glLightId, LightParam.AMBIENT, this.ambientColor);
			GL.setLightParam(glLightId, LightParam.DIFFUSE, this.diffuseColor);
			GL.setLightParam(glLightId, LightParam.SPECULAR, this.diffuseColor);
		}
		else
		{
			GL.setLightParam(glLightId, LightParam.AMBIENT, this.ambientColor);
			GL.setLightParam(glLightId, LightParam.DIFFUSE, this.ambientColor);
			GL.setLightParam(glLightId, LightParam.SPECULAR, this.ambientColor);
		}

	}

	private void setupDefaultLight()
	{
		GL.enable(GLTarget.LIGHT_0);
		GL.setLightParam(16384, LightParam.AMBIENT, new float[] { 0.2f, 0.2f, 0.2f, 1 });
		GL.setLightParam(16384, LightParam.DIFFUSE, diffuseColor);

		// The cast keeps the low 32 bits as float bits; e.g. if they read 2.0 and unpackY gives
		// 4.0, the position is (-3, 2, 2, 0).
		float[] lightSpecs = new float[] { -1.5f * Float.intBitsToFloat((int) this.bits), 0.5f * PackedPoint.unpackY(this.bits),
				Math.min(Float.intBitsToFloat((int) this.bits), PackedPoint.unpackY(this.bits)), 0.0f };

		GL.setLightParam(16384, LightParam.POSITION, lightSpecs);
	}

	private float[] diffuseColor = { 1, 1, 1, 1 };

	private float[] ambientColor = { 0, 0, 0, 1 };

	private boolean twoSided;
	private LayoutStyle lightingSource;
	private IWarningCallback warningCallback;
	private long bits = 0L;
	private float offset;
}
