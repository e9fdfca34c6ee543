/*
 * Holds a pattern centre with a running estimate of its module size and the number of observations
 * merged into it. aboutEquals tests whether an observation is close enough to merge, and
 * combineEstimate returns a new averaged instance, leaving this one unchanged.
 */
package com.huawei.hms.scankit.aiscan.harmonycode.detector;

import com.huawei.hms.scankit.aiscan.common.ResultPoint;

/**
 * 定位符
 */
public final class FinderPattern extends ResultPoint {
    private final float estimatedModuleSize;

    private final int count;

    public FinderPattern(float posX, float posY, float estimatedModuleSize) {
        // Public instances start as one observation.
        this(posX, posY, estimatedModuleSize, 1);
    }

    private FinderPattern(float posX, float posY, float estimatedModuleSize, int count) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
        this.count = count;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    public boolean aboutEquals(float moduleSize, float i, float j) {
        // i is compared with y and j with x. The sizes may differ by at most 1 or by at most the
        // stored estimate.
        if (Math.abs(i - this.getY()) <= moduleSize && Math.abs(j - this.getX()) <= moduleSize) {
            float moduleSizeDiff = Math.abs(moduleSize - this.estimatedModuleSize);
            return moduleSizeDiff <= 1.0F || moduleSizeDiff <= this.estimatedModuleSize;
        } else {
            return false;
        }
    }

    public FinderPattern combineEstimate(float i, float j, float newModuleSize) {
        int combinedCount = this.count + 1;
        // Count-weighted means: count 1 at x 10 with j 14 gives (10 + 14) / 2 = 12 and count 2.
        float combinedX = ((float) this.count * this.getX() + j) / (float) combinedCount;
        float combinedY = ((float) this.count * this.getY() + i) / (float) combinedCount;
        float combinedModuleSize = ((float) this.count * this.estimatedModuleSize + newModuleSize)
            / (float) combinedCount;
        return new FinderPattern(combinedX, combinedY, combinedModuleSize, combinedCount);
    }

    public float getEstimatedModuleSize() {
        return this.estimatedModuleSize;
    }

}
