/*
 * Sets up a property of a particle as it is emitted.
 */
package com.huawei.particular.property;

import com.huawei.particular.Particle;

public interface IParticleProperty {
    void apply(Particle particle);
}
