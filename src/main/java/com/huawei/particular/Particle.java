/*
 * One particle of a ParticleSystem: where it started and is now, how it looks, when it was
 * emitted, how long it lives and the animator chain that changes it over time.
 */
package com.huawei.particular;

import com.huawei.particular.animator.IParticleAnimator;

public class Particle {
    public int rotation;
    public float scale;
    public int alpha;
    public int initialX;
    public int initialY;
    public int x;
    public int y;
    public long lifetime;
    public long startTime;
    public IParticleAnimator animator;
}
