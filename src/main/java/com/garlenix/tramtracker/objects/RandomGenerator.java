/*
 * Returns a pseudo-random int from 0 through 999998 on each call.
 */
package com.garlenix.tramtracker.objects;

import java.util.Random;

public class RandomGenerator {
    public static int getRandomInt(){
        Random random = new Random();
        return random.nextInt(999999);
    }
}
