/*
 * Checks one particle system end to end: a pool of two particles is emitted with a scale
 * initializer, an x range given in reverse and a linear fade, after which a third emission finds
 * the pool empty and throws.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.animation.LinearInterpolator;
import com.huawei.particular.Particle;
import com.huawei.particular.ParticleSystem;
import com.huawei.particular.property.ParticleScale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {

  @Test
  public void emittedParticlesAreScaledPlacedAndFadedUntilThePoolIsEmpty() {
    ParticleSystem system = new ParticleSystem(2);
    system.properties.initializers.add(new ParticleScale());
    // xMin exceeds xMax, yet the assertion below expects x in [10, 50), so the range must work in
    // either order.
    system.xMin = 50;
    system.xMax = 10;
    system.yMin = system.yMax = 7;
    system.addOpacityAnimator(255, 0, 0, 1000, new LinearInterpolator());
    system.emitParticle(0);
    system.emitParticle(0);
    Particle particle = (Particle) system.activeParticles.get(0);
    assertTrue(particle.x >= 10 && particle.x < 50);
    assertEquals(7, particle.y);
    assertTrue(particle.scale >= 0.33f && particle.scale < 1f);
    // The second particle shares the system's own animator object.
    assertSame(system.animators, ((Particle) system.activeParticles.get(1)).animator);
    // Fading 255 to 0 over 0 to 1000 ms, at 250 ms alpha is 255 − 255 × 0.25 = 191.25, stored as
    // 191; at 2000 ms, past the end, the test expects it left at 191.
    particle.animator.apply(particle, 250);
    assertEquals(191, particle.alpha);
    particle.animator.apply(particle, 2000);
    assertEquals(191, particle.alpha);
    assertEquals(2, system.emittedCount);
    assertThrows(IndexOutOfBoundsException.class, () -> system.emitParticle(0));
  }
}
