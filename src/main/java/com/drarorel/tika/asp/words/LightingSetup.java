/*
 * Sets up fixed lights for a shape by choosing one of five preset rigs from its top-bevel flag and
 * bevel preset, then enabling lights and setting their ambient, diffuse, specular and position
 * values. Every light position is built the same way from the shape's packed center and a depth. x
 * comes from the low 32 bits of center read as a float, y from FixedPoint.getY, and z from depth
 * times a per-light factor. Each enable on LightIndex.LIGHT_n is followed by parameters sent to
 * 0x4000 plus n. No rig disables a light, so lights a rig does not touch keep whatever an earlier
 * call gave them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.GLLight;
import com.drarorel.tika.asp.words.internal.LightIndex;
import com.drarorel.tika.asp.words.internal.LightParam;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class LightingSetup
{
	/**
	 * WHITE and BLACK are shared by every rig and every call, and their elements can be changed,
	 * so writing to either array would alter all rigs that pass it. Both have alpha 1.0.
	 */
	private static float[] WHITE = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	private static float[] BLACK = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };

	// Picks a preset light rig by lighting type; without lighting the default rig is used.
	public static void applyLighting(ShapeEffectParams shape, float depth)
	{
		// With a top bevel, presets 0, 1, 3 and 4 map to rigs A, D, C and B. Preset 2, negative
		// presets and larger values fall to rig E. Rig E is also what a shape without a top bevel
		// gets, so a shape with preset 2 lights the same as one with no bevel.
		if (shape.isTopBevel())
		{
			switch (shape.getBevelPreset())
			{
				case 0:
					applyLightingSetA(shape.getCenter(), depth);
					break;
				case 1:
					applyLightingSetD(shape.getCenter(), depth);
					break;
				case 3:
					applyLightingSetC(shape.getCenter(), depth);
					break;
				case 4:
					applyLightingSetB(shape.getCenter(), depth);
					break;
				default:
					applyLightingSetE(shape.getCenter(), depth);
					break;
			}
		}
		else
		{
			applyLightingSetE(shape.getCenter(), depth);
		}
	}

	/**
	 * Rig A uses light 0 only: 0.3 grey ambient, white diffuse and 0.4 specular. Lights 1 to 3 are
	 * left as earlier calls set them.
	 */
	private static void applyLightingSetA(long center, float depth)
	{
		// (int) keeps the low 32 bits of center, and intBitsToFloat reads them as raw float
		// bits rather than as a number. Low bits 0x3F800000 read as 1.0f, so x becomes -0.5f; with
		// depth 2, z is 4.0.
		float[] position0 = new float[]
				{
					Float.intBitsToFloat((int)center) * -0.5f,
					FixedPoint.getY(center)* -1.5f,
					depth * 2.0f,
					0.0f
				};
		GLLight.enable(LightIndex.LIGHT_0);
		GLLight.setParameter(0x4000, LightParam.AMBIENT, new float[] { 0.3f, 0.3f, 0.3f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.DIFFUSE, WHITE);
		GLLight.setParameter(0x4000, LightParam.SPECULAR, new float[] { 0.4f, 0.4f, 0.4f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.POSITION, position0);
	}

	/**
	 * Rig B uses four lights. Light 0 is given black diffuse, so it adds only its 0.05 ambient and
	 * 0.3 specular.
	 */
	private static void applyLightingSetB(long center, float depth)
	{
		float[] position0 = new float[]
				{
					Float.intBitsToFloat((int)center) * -0.5f,
					FixedPoint.getY(center) * -1.5f,
					depth * 1.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_0);
		GLLight.setParameter(0x4000, LightParam.AMBIENT, new float[] { 0.05f, 0.05f, 0.05f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.DIFFUSE, BLACK);
		GLLight.setParameter(0x4000, LightParam.SPECULAR, new float[] { 0.3f, 0.3f, 0.3f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.POSITION, position0);

		// This position's fourth component is 1.0, while every other position in this class uses
		// 0.0. With depth 2, z is 10.
		float[] position1 = new float[]
				{
					Float.intBitsToFloat((int)center) * 1.0f,
					FixedPoint.getY(center) * -0.5f,
					depth * 5.0f,
					1.0f
				};

		GLLight.enable(LightIndex.LIGHT_1);
		GLLight.setParameter(0x4001, LightParam.AMBIENT, new float[] { 0.1f, 0.1f, 0.1f, 1.0f });
		GLLight.setParameter(0x4001, LightParam.DIFFUSE, WHITE);
		GLLight.setParameter(0x4001, LightParam.SPECULAR, new float[] { 0.1f, 0.1f, 0.1f, 1.0f });
		GLLight.setParameter(0x4001, LightParam.POSITION, position1);

		float[] position2 = new float[]
				{
					Float.intBitsToFloat((int)center) * -0.5f,
					FixedPoint.getY(center) * 3.0f,
					depth * -1.5f,
					0.0f
				};

		// Light 2 gets no AMBIENT value, so its ambient stays as an earlier call left it.
		GLLight.enable(LightIndex.LIGHT_2);
		GLLight.setParameter(0x4002, LightParam.DIFFUSE, WHITE);
		GLLight.setParameter(0x4002, LightParam.SPECULAR, new float[] { 0.1f, 0.1f, 0.1f, 1.0f });
		GLLight.setParameter(0x4002, LightParam.POSITION, position2);

		// Multiplying by 0.0 gives zero only for finite input. A NaN or infinite depth, or
		// center bits that read as NaN or infinity, still produce NaN here.
		float[] position3 = new float[]
				{
					Float.intBitsToFloat((int)center) * -2.5f,
					FixedPoint.getY(center) * -2.0f,
					depth * 0.0f,
					0.0f
				};

		// Light 3 gets only a 0.4 grey diffuse. Its ambient and specular are not set here.
		GLLight.enable(LightIndex.LIGHT_3);
		GLLight.setParameter(0x4003, LightParam.DIFFUSE, new float[] { 0.4f, 0.4f, 0.4f, 1.0f });
		GLLight.setParameter(0x4003, LightParam.POSITION, position3);
	}

	/**
	 * Rig C uses four lights. Light 0 has black ambient and half-grey diffuse and specular, and
	 * its z is depth unscaled. Lights 2 and 3 have z zero for finite depth.
	 */
	private static void applyLightingSetC(long center, float depth)
	{
		float[] position0 = new float[]
				{
					Float.intBitsToFloat((int)center) * -1.5f,
					FixedPoint.getY(center) * -3.0f,
					depth,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_0);
		GLLight.setParameter(0x4000, LightParam.AMBIENT, BLACK);
		GLLight.setParameter(0x4000, LightParam.DIFFUSE, new float[] { 0.5f, 0.5f, 0.5f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.SPECULAR, new float[] { 0.5f, 0.5f, 0.5f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.POSITION, position0);

		float[] position1 = new float[]
				{
					Float.intBitsToFloat((int)center) * 0.5f,
					FixedPoint.getY(center) * -0.5f,
					depth * 5.0f,
					0.0f
				};

		// Light 1's ambient and diffuse literals equal BLACK and WHITE, but they are new arrays,
		// not the shared ones.
		GLLight.enable(LightIndex.LIGHT_1);
		GLLight.setParameter(0x4001, LightParam.AMBIENT, new float[] { 0.0f, 0.0f, 0.0f, 1.0f });
		GLLight.setParameter(0x4001, LightParam.DIFFUSE, new float[] { 1.0f, 1.0f, 1.0f, 1.0f });
		GLLight.setParameter(0x4001, LightParam.POSITION, position1);

		float[] position2 = new float[]
				{
					Float.intBitsToFloat((int)center) * -0.2f,
					FixedPoint.getY(center) * 3.0f,
					depth * 0.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_2);
		GLLight.setParameter(0x4002, LightParam.DIFFUSE, WHITE);
		GLLight.setParameter(0x4002, LightParam.SPECULAR, new float[] { 0.7f, 0.7f, 0.7f, 1.0f });
		GLLight.setParameter(0x4002, LightParam.POSITION, position2);

		float[] position3 = new float[]
				{
					Float.intBitsToFloat((int)center) * -2.5f,
					FixedPoint.getY(center) * 0.5f,
					depth * 0.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_3);
		GLLight.setParameter(0x4003, LightParam.DIFFUSE, new float[] { 0.2f, 0.2f, 0.2f, 1.0f });
		GLLight.setParameter(0x4003, LightParam.SPECULAR, new float[] { 0.5f, 0.5f, 0.5f, 1.0f });
		GLLight.setParameter(0x4003, LightParam.POSITION, position3);
	}

	/**
	 * Rig D has the same lights 1 and 2 as rig E. It differs in light 0's colours and z factor (3
	 * instead of 2) and adds light 3. The colour for light 1 is whatever NodeUtils.toFloats
	 * returns for Color2.EMPTY, fetched again on each call.
	 */
	private static void applyLightingSetD(long center, float depth)
	{
		float[] color = NodeUtils.toFloats(Color2.EMPTY);

		float[] position0 = new float[]
				{
					Float.intBitsToFloat((int)center) * 0.0f,
					FixedPoint.getY(center) * 0.0f,
					depth * 3.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_0);
		// Unlike every other colour here, light 0's ambient and diffuse use alpha 0.1.
		GLLight.setParameter(0x4000, LightParam.AMBIENT, new float[] { 0.2f, 0.2f, 0.2f, 0.1f });
		GLLight.setParameter(0x4000, LightParam.DIFFUSE, new float[] { 0.6f, 0.6f, 0.6f, 0.1f });
		GLLight.setParameter(0x4000, LightParam.SPECULAR, BLACK);
		GLLight.setParameter(0x4000, LightParam.POSITION, position0);

		// z here is the literal 0.0, not depth times zero, so a NaN or infinite depth does not
		// reach this light. x is the center float negated; low bits reading as 1.0f give -1.0.
		float[] position1 = new float[]
				{
					-Float.intBitsToFloat((int)center),
					FixedPoint.getY(center) * -2.0f,
					0.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_1);
		GLLight.setParameter(0x4001, LightParam.DIFFUSE, color);
		GLLight.setParameter(0x4001, LightParam.SPECULAR, BLACK);
		GLLight.setParameter(0x4001, LightParam.POSITION, position1);

		// With depth 2, z is -6.0. x stays zero only when the center bits read as a finite float.
		float[] position2 = new float[]
				{
					Float.intBitsToFloat((int)center) * 0.0f,
					FixedPoint.getY(center) * 4.0f,
					depth * -3.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_2);
		GLLight.setParameter(0x4002, LightParam.DIFFUSE, WHITE);
		GLLight.setParameter(0x4002, LightParam.SPECULAR, BLACK);
		GLLight.setParameter(0x4002, LightParam.POSITION, position2);

		// y is the negated center y, and z equals depth.
		float[] position3 = new float[]
				{
					Float.intBitsToFloat((int)center) * 0.0f,
					-FixedPoint.getY(center),
					depth * 1.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_3);
		GLLight.setParameter(0x4003, LightParam.AMBIENT, BLACK);
		GLLight.setParameter(0x4003, LightParam.DIFFUSE, new float[] { 0.1f, 0.1f, 0.1f, 1.0f });
		GLLight.setParameter(0x4003, LightParam.SPECULAR, new float[] { 0.5f, 0.5f, 0.5f, 1.0f });
		GLLight.setParameter(0x4003, LightParam.POSITION, position3);
	}

	/**
	 * Rig E enables only lights 0 to 2. After a call that ran rig B, C or D, light 3 stays enabled
	 * with that rig's colours and position. With depth 2, light 0 sits at z 4 and light 2 at z -6.
	 */
	private static void applyLightingSetE(long center, float depth)
	{
		float[] color = NodeUtils.toFloats(Color2.EMPTY);

		float[] position0 = new float[]
				{
					Float.intBitsToFloat((int)center) * 0.0f,
					FixedPoint.getY(center) * 0.0f,
					depth * 2.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_0);
		GLLight.setParameter(0x4000, LightParam.AMBIENT, new float[] { 0.2f, 0.2f, 0.2f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.DIFFUSE, new float[] { 0.8f, 0.8f, 0.8f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.SPECULAR, new float[] { 0.1f, 0.1f, 0.1f, 1.0f });
		GLLight.setParameter(0x4000, LightParam.POSITION, position0);

		// Light 1 has no depth term at all: its z is always 0.0, and its x and y depend only on
		// center.
		float[] position1 = new float[]
				{
					-Float.intBitsToFloat((int)center),
					FixedPoint.getY(center) * -2.0f,
					0.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_1);
		GLLight.setParameter(0x4001, LightParam.DIFFUSE, color);
		GLLight.setParameter(0x4001, LightParam.SPECULAR, BLACK);
		GLLight.setParameter(0x4001, LightParam.POSITION, position1);

		float[] position2 = new float[]
				{
					Float.intBitsToFloat((int)center) * 0.0f,
					FixedPoint.getY(center) * 4.0f,
					depth * -3.0f,
					0.0f
				};

		GLLight.enable(LightIndex.LIGHT_2);
		GLLight.setParameter(0x4002, LightParam.DIFFUSE, WHITE);
		GLLight.setParameter(0x4002, LightParam.SPECULAR, BLACK);
		GLLight.setParameter(0x4002, LightParam.POSITION, position2);
	}
}
