/*
 * Interpolation that produces a decaying shake. Noise sampled at x times frequency is recentred by
 * 0.5, doubled, and scaled by (1 - x), so the output fades to 0 at x = 1; set picks a new random
 * seed.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.math.Interpolation;

public class ShakeInterpolation extends Interpolation {

	private float seed;
	private float frequency;

	public ShakeInterpolation (float frequency, float seed) {
		this.frequency = frequency;
		this.seed = seed;
	}

	/**
	 * Scales the seed only for this call and then restores it.
	 */
	public float apply (float a, float seedScale) {
		seed *= seedScale;
		float value = apply(a);
		seed /= seedScale;
		return value;
	}

	@Override
	public float apply (float x) {
		return (1f - x) * ((perlin(frequency, seed, x) - 0.5f) * 2f);
	}

	private float perlin (float freq, float seed, float x) {
		return ImprovedNoise.noise(freq, x * freq, seed);
	}

	public void set (float frequency) {
		seed = (float) Math.random();
		this.frequency = frequency;
	}
}
