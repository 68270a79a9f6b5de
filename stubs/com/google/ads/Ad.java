/*
 * Stand-in for the ad SDK's Ad type (the SDK cannot be had here): the thing an AdListener is told
 * about. See README.md, "Stand-ins".
 */
package com.google.ads;

public interface Ad {
}
