/*
 * Fades a particle's alpha from a start opacity to an end opacity between two absolute times, with
 * progress shaped by the interpolator. Outside that window, or when the window has zero length,
 * apply leaves the particle unchanged.
 */
package com.huawei.particular.animator;

import android.view.animation.LinearInterpolator;

import com.huawei.particular.Particle;

public class OpacityAnimator implements IParticleAnimator {
    public final long endTime;
    /**
     * Stored as a float so the progress division keeps fractions; a value of zero makes apply do
     * nothing.
     */
    public final float duration;
    public final long startTime;

    public final int startOpacity;

    public final int endOpacity;

    public final LinearInterpolator interpolator;

    public OpacityAnimator(int startOpacity, int endOpacity, long startTime, long endTime, LinearInterpolator interpolator) {
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = endTime - startTime;
        this.interpolator = interpolator;
    }

    @Override
    public final void apply(Particle particle, long time) {
        // Both bounds are inclusive, so at time equal to endTime the progress is exactly 1.
        if (time >= this.startTime && time <= this.endTime && Float.compare(this.duration, 0.0f) != 0) {
            float interpolation = this.interpolator.getInterpolation(((float) (time - this.startTime)) / this.duration);
            // -1 means "use the particle's current opacity" for the start and "fully opaque" for the end
            float from = this.startOpacity;
            if (from == -1.0f) {
                from = particle.alpha;
            }
            int end = this.endOpacity;
            float to = end == -1 ? 255.0f : end;
            int start = this.startOpacity;
            // With a -1 start, both from and start read particle.alpha on this call, so the fade
            // begins again from whatever alpha the previous call left.
            if (start == -1) {
                start = particle.alpha;
            }
            // Example: 255 to 0 over times 0 to 1000, at time 250, gives progress 0.25 and alpha
            // 0.25 × (0 − 255) + 255 = 191.25, truncated to 191.
            particle.alpha = (int) ((interpolation * (to - start)) + from);
        }
    }
}
