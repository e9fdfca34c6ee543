/*
 * The one random source that particle positions and properties draw from.
 */
package com.huawei.particular.utils;

import java.util.Random;

public final class RandomUtil {
    public static final Random RANDOM = new Random();

    private RandomUtil() {
    }
}
