/*
 * Holds the size, blur radius, downscale factor and tint for StackBlur.blur; the sized constructor
 * lowers radius and scale to 4.
 */
package com.zenrivo.stylemusicnokiax6.blur;

public final class BlurOptions {
    public int height = 0;
    public int radius = 10;
    public int scale = 8;
    public int tintColor = 0;
    public int width = 0;

    public BlurOptions() {
    }

    public BlurOptions(int width, int height) {
        this.width = width;
        this.height = height;
        this.radius = 4;
        this.scale = 4;
    }
}
