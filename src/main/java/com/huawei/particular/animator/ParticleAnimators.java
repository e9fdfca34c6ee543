/*
 * Runs every animator in list order on one particle at the given time, so later animators see, and
 * may overwrite, values that earlier ones set.
 */
package com.huawei.particular.animator;

import com.huawei.particular.Particle;

import java.util.ArrayList;

public class ParticleAnimators implements IParticleAnimator {
    public ArrayList animators = new ArrayList();

    @Override
    public final void apply(Particle particle, long time) {
        ArrayList list = this.animators;
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ((IParticleAnimator) list.get(index)).apply(particle, time);
        }
    }
}
