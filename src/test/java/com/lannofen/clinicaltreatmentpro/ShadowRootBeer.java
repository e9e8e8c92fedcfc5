package com.lannofen.clinicaltreatmentpro;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's device state for RootBeer: the emulated device is not rooted unless a test says so.
 * (Run on the JVM, RootBeer would look at this Linux machine's own su and PATH.)
 */
@Implements(RootBeer.class)
public class ShadowRootBeer {
    public static boolean rooted;

    @Implementation
    public boolean isRooted() {
        return rooted;
    }

    @Resetter
    public static void reset() {
        rooted = false;
    }
}
