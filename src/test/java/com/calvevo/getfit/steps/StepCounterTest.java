/*
 * Feeds StepCounter ten seconds of synthetic 50 Hz accelerometer samples and counts the timestamps
 * its listener receives, for a walk, a still phone and square jolts. Each feed call builds a new
 * counter but adds to the shared ticks list, and Random is seeded with 7 so that the jitter, and
 * with it the counts, repeat on every run.
 */
package com.calvevo.getfit.steps;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import org.junit.Test;

public class StepCounterTest {

    /**
     * Nanosecond timestamps from the listener, one per detected step.
     */
    private final List<Long> ticks = new ArrayList<>();

    /** Ten seconds of 50 Hz samples from a tilted phone: gravity plus the vertical movement, with jitter. */
    private void feed(DoubleUnaryOperator vertical, double jitter) {
        StepCounter counter = new StepCounter();
        counter.registerListener(ticks::add);
        Random random = new Random(7);
        for (int i = 0; i < 500; i++) {
            double v = 9.81 + vertical.applyAsDouble(i / 50.0) + jitter * random.nextGaussian();
            // Samples are 20,000,000 ns (20 ms) apart, which is 50 Hz. The signal is split 0.8
            // onto y and 0.6 onto z, and 0.64 + 0.36 = 1, so the magnitude of y and z together is
            // v, while x carries only noise.
            counter.updateAccel(i * 20_000_000L, (float) (jitter * random.nextGaussian()), (float) (v * 0.8), (float) (v * 0.6));
        }
    }

    @Test
    public void walkingGivesOneTickPerStep() {
        // 1.9 steps a second; each step a heel strike with a smaller second hump
        feed(t -> 3 * StrictMath.sin(2 * Math.PI * 1.9 * t) + 1.2 * StrictMath.sin(4 * Math.PI * 1.9 * t + 0.6), 0.2);
        // 10 s at 1.9 steps a second gives 19 ticks, each about 1e9 / 1.9 ≈ 526 ms apart, within
        // ±100 ms.
        assertEquals(19, ticks.size());
        for (int i = 1; i < ticks.size(); i++) {
            assertEquals(1e9 / 1.9, ticks.get(i) - ticks.get(i - 1), 0.1e9);
        }
    }

    @Test
    public void phoneLyingStillGivesNone() {
        // Only 0.1 of noise around gravity, which must produce no steps.
        feed(t -> 0, 0.1);
        assertEquals(0, ticks.size());
    }

    @Test
    public void aPeakCountsOnceAndCloseJoltsAreOneStep() {
        // every 2 s: two jolts 0.14 s apart (one step), then a push held for 0.4 s (one step)
        feed(t -> {
            // i cycles from 0 to 99 every 2 s. Samples 5–6 and 12–13 are jolts 7 samples (0.14 s)
            // apart, and 50–69 is a 20-sample (0.4 s) push, so each cycle gives 2 steps and 5
            // cycles give 10.
            long i = Math.round(t * 50) % 100;
            return i == 5 || i == 6 || i == 12 || i == 13 || i >= 50 && i < 70 ? 4 : 0;
        }, 0);
        assertEquals(10, ticks.size());
    }
}
