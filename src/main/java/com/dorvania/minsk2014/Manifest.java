/*
 * Holds the maps receive permission name as a string constant that code can refer to.
 */
package com.dorvania.minsk2014;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.dorvania.minsk2014.MAPS_RECEIVE";
    }
}
