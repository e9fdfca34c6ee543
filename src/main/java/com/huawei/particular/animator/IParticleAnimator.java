/*
 * Changes a particle for the given time.
 */
package com.huawei.particular.animator;

import com.huawei.particular.Particle;

public interface IParticleAnimator {
    void apply(Particle particle, long time);
}
