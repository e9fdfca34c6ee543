/*
 * Keeps a fixed pool of particles and moves one into the active list on each emitParticle call,
 * giving it a random start position and the shared settings. The constructor fills the pool.
 * Initializers in properties run on each particle at emission, before its position is set.
 * addOpacityAnimator appends to the single animator chain that every emitted particle points at,
 * so while that chain object stays in place, animators added later also reach particles already
 * emitted.
 */
package com.huawei.particular;

import android.view.animation.LinearInterpolator;

import com.huawei.particular.animator.OpacityAnimator;
import com.huawei.particular.animator.ParticleAnimators;
import com.huawei.particular.property.ParticleProperties;
import com.huawei.particular.utils.RandomUtil;

import java.util.ArrayList;

public class ParticleSystem {
    /**
     * Number of particles created up front; emission only draws from this pool, so at most this
     * many can be emitted.
     */
    public final int capacity;

    /**
     * Fixed at 500 by the constructor and copied into each emitted particle.
     */
    public final long lifetime;
    public int xMax;

    public int xMin;
    public int yMax;
    public int yMin;
    public final int[] offset = new int[2];
    public final ArrayList particles = new ArrayList();
    public final ArrayList activeParticles = new ArrayList();
    public ParticleAnimators animators = new ParticleAnimators();
    public ParticleProperties properties = new ParticleProperties();
    public boolean enabled;
    public float elapsed = 0.0f;
    public int emittedCount = 0;

    /**
     * Static, so one lock guards activeParticles and emittedCount across every ParticleSystem
     * instance.
     */
    public static final Object LOCK = new Object();

    public ParticleSystem(int capacity) {
        this.capacity = capacity;
        this.lifetime = 500L;
        // Each pooled particle starts with rotation 0, scale 1 and full alpha 255, and keeps these
        // unless an initializer in properties overwrites them at emission.
        for (int index = 0; index < this.capacity; index++) {
            Particle particle = new Particle();
            particle.rotation = 0;
            particle.scale = 1.0f;
            particle.alpha = 255;
            this.particles.add(particle);
        }
    }

    public final void addOpacityAnimator(int startOpacity, int endOpacity, long startTime, long endTime, LinearInterpolator interpolator) {
        OpacityAnimator opacityAnimator = new OpacityAnimator(startOpacity, endOpacity, startTime, endTime, interpolator);
        // If the field was set to null, a new chain is built, but particles emitted earlier keep
        // the old object.
        if (this.animators == null) {
            this.animators = new ParticleAnimators();
        }
        ParticleAnimators particleAnimators = this.animators;
        if (particleAnimators.animators == null) {
            particleAnimators.animators = new ArrayList();
        }
        particleAnimators.animators.add(opacityAnimator);
    }

    public final void emitParticle(long startTime) {
        // Takes the first pooled particle, so the pool must not be empty: ArrayList.remove(0)
        // throws IndexOutOfBoundsException once all capacity particles are out.
        Particle particle = (Particle) this.particles.remove(0);
        this.properties.apply(particle);
        // Pick a random position between the configured bounds
        int x = this.xMin;
        int xBound = this.xMax;
        // nextInt excludes its bound, so the range is half-open. With xMin 10 and xMax 50 the
        // result is 10..49; with the bounds swapped to 50 and 10 it is nextInt(40)+10, also
        // 10..49. Equal bounds give exactly that value.
        if (x != xBound) {
            if (x < xBound) {
                x += RandomUtil.RANDOM.nextInt(xBound - x);
            } else {
                x = RandomUtil.RANDOM.nextInt(x - xBound) + xBound;
            }
        }
        int y = this.yMin;
        int yBound = this.yMax;
        if (y != yBound) {
            if (y < yBound) {
                y += RandomUtil.RANDOM.nextInt(yBound - y);
            } else {
                y = RandomUtil.RANDOM.nextInt(y - yBound) + yBound;
            }
        }
        long particleLifetime = this.lifetime;
        ParticleAnimators particleAnimators = this.animators;
        particle.initialX = x;
        particle.initialY = y;
        particle.x = particle.initialX;
        particle.y = particle.initialY;
        particle.lifetime = particleLifetime;
        particle.startTime = startTime;
        // Every particle gets this same chain object, not a copy.
        particle.animator = particleAnimators;
        // Both updates happen under LOCK, so code that also synchronizes on LOCK sees the new
        // particle and the new count together.
        synchronized (LOCK) {
            this.activeParticles.add(particle);
            this.emittedCount++;
        }
    }
}
