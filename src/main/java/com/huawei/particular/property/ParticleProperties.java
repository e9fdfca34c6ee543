/*
 * Applies each initializer in list order to one particle. ParticleSystem calls this once per
 * emission, so a later initializer overwrites any field an earlier one set.
 */
package com.huawei.particular.property;

import com.huawei.particular.Particle;

import java.util.ArrayList;

public class ParticleProperties implements IParticleProperty {
    public ArrayList initializers = new ArrayList();

    @Override
    public final void apply(Particle particle) {
        ArrayList list = this.initializers;
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ((IParticleProperty) list.get(index)).apply(particle);
        }
    }
}
