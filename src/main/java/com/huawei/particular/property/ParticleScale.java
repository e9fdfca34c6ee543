/*
 * Gives each particle a random scale: nextFloat in [0, 1) times about 0.67, plus 0.33, so the
 * scale runs from 0.33 up to just under 1.
 */
package com.huawei.particular.property;

import com.huawei.particular.Particle;
import com.huawei.particular.utils.RandomUtil;

public class ParticleScale implements IParticleProperty {
    @Override
    public final void apply(Particle particle) {
        particle.scale = (RandomUtil.RANDOM.nextFloat() * 0.66999996f) + 0.33f;
    }
}
