/*
 * Shrinks the source by op.scale onto a tinted ARGB canvas, blurs that small bitmap with a
 * two-pass stack blur (rows, then columns), and enlarges it to op.width by op.height unless scale
 * is 8, in which case the small bitmap is returned. The blur keeps running sums over a ring of
 * 2r+1 samples, so each pixel costs the same work at any radius.
 */
package com.zenrivo.stylemusicnokiax6.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class StackBlur {
    /**
     * Returns null for a null source or when either scaled size truncates to zero: width 20 at
     * scale 8 gives 2, but width 7 gives 0. Scale must be nonzero.
     */
    public static Bitmap blur(final Bitmap sentBitmap, BlurOptions op) {
        if (sentBitmap == null) {
            return null;
        }
        int sampledWidth = op.width / op.scale;
        int sampledHeight = op.height / op.scale;
        int[] dims = {sampledWidth, sampledHeight};
        boolean dimIsZero = false;
        for (int i = 0; i < 2; i++) {
            if (dims[i] == 0) {
                dimIsZero = true;
                break;
            }
        }
        if (dimIsZero) {
            return null;
        }
        Bitmap sample = Bitmap.createBitmap(sampledWidth, sampledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sample);
        // The source is drawn at its own size and shrunk by the same factor, so a 400x240 source
        // at scale 8 fills the 50x30 sample.
        canvas.scale(1.0f / op.scale, 1.0f / op.scale);
        Paint paint = new Paint();
        // Filtering smooths the downscale.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_ATOP lays the tint over each drawn pixel while keeping that pixel's alpha: tint 0
        // leaves colors unchanged, and a fully opaque tint replaces them.
        paint.setColorFilter(new PorterDuffColorFilter(op.tintColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(sentBitmap, 0.0f, 0.0f, paint);
        Bitmap result = sample;
        // If blurring throws, result still holds the tinted, unblurred sample.
        try {
            result = blurPixels(sample, op.radius);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
        if (op.scale != 8) {
            // The enlarged copy replaces the small bitmap, which is recycled once it has been
            // copied.
            Bitmap bitmap = Bitmap.createScaledBitmap(result, op.width, op.height, true);
            result.recycle();
            result = bitmap;
        }
        return result;
    }

    /**
     * Blurs the bitmap in place through getPixels and setPixels and returns that same bitmap;
     * alpha comes from the original pixels.
     */
    private static Bitmap blurPixels(Bitmap bitmap, int radius) throws Exception {
        // A non-positive radius gives null instead of a bitmap.
        if (radius <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthM1 = width - 1;
        int heightM1 = height - 1;
        int pixelCount = width * height;
        // div is the window size, 2r+1, so 9 for radius 4.
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Caches clamped read positions, first per column for the row pass and then per row for
        // the column pass, so it is sized for the longer side.
        int[] vMin = new int[Math.max(width, height)];
        // divSum is r+1, and the triangular weights 1..r+1..1 add up to divSum squared, so lookup
        // turns a weighted sum into the average. With radius 4 the weights sum to 25: a flat
        // channel of 200 sums to 5000 and lookup[5000] is 200, and the largest sum, 255*25, fits
        // in the 25*256 table.
        int divSum = (div + 1) >> 1;
        int[] lookup = new int[((divSum * divSum) * 256)];
        for (int i = 0; i < divSum * divSum * 256; i++) {
            lookup[i] = i / (divSum * divSum);
        }
        int[][] stack = new int[div][3];
        int radiusPlus1 = radius + 1;
        int yw = 0;
        int yi = 0;

        // Horizontal pass: blur each row into the separate channel arrays
        for (int y = 0; y < height; y++) {
            // outSum holds the left half including the centre, inSum holds the right half, and sum
            // holds the weighted total.
            int rInSum = 0, gInSum = 0, bInSum = 0, rOutSum = 0, gOutSum = 0, bOutSum = 0, rSum = 0, gSum = 0, bSum = 0;
            // Priming clamps to the edges: positions before 0 repeat the first pixel and positions
            // after widthM1 repeat the last.
            for (int x = -radius; x <= radius; x++) {
                int pixel = pixels[yi + Math.min(widthM1, Math.max(x, 0))];
                int[] stackInt = stack[x + radius];
                stackInt[0] = (16711680 & pixel) >> 16;
                stackInt[1] = (65280 & pixel) >> 8;
                stackInt[2] = pixel & 255;
                int s1 = radiusPlus1 - Math.abs(x);
                rSum += stackInt[0] * s1;
                gSum += stackInt[1] * s1;
                bSum += stackInt[2] * s1;
                if (x > 0) {
                    rInSum += stackInt[0];
                    gInSum += stackInt[1];
                    bInSum += stackInt[2];
                } else {
                    rOutSum += stackInt[0];
                    gOutSum += stackInt[1];
                    bOutSum += stackInt[2];
                }
            }

            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[yi] = lookup[rSum];
                greens[yi] = lookup[gSum];
                blues[yi] = lookup[bSum];
                // Each step of the slide does four things: every weight on the left drops by one,
                // the oldest sample leaves, the pixel r+1 ahead enters the right half, and the new
                // centre moves from inSum to outSum.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int stackIndex = (stackPointer - radius + div) % div;
                int[] stackInt = stack[stackIndex];
                rOutSum -= stackInt[0];
                gOutSum -= stackInt[1];
                bOutSum -= stackInt[2];
                if (y == 0) {
                    // These positions depend only on x, so they are filled on the first row and
                    // reused for every later row.
                    vMin[x] = Math.min(x + radius + 1, widthM1);
                }
                int pixel = pixels[yw + vMin[x]];
                stackInt[0] = (16711680 & pixel) >> 16;
                stackInt[1] = (65280 & pixel) >> 8;
                stackInt[2] = pixel & 255;
                rInSum += stackInt[0];
                gInSum += stackInt[1];
                bInSum += stackInt[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                stackInt = stack[stackPointer % div];
                rOutSum += stackInt[0];
                gOutSum += stackInt[1];
                bOutSum += stackInt[2];
                rInSum -= stackInt[0];
                gInSum -= stackInt[1];
                bInSum -= stackInt[2];
                yi++;
            }
            yw += width;
        }

        // Vertical pass: blur each column and write the result back, keeping alpha
        for (int x = 0; x < width; x++) {
            int rInSum = 0, gInSum = 0, bInSum = 0, rOutSum = 0, gOutSum = 0, bOutSum = 0, rSum = 0, gSum = 0, bSum = 0;
            // yp starts r rows above the top, so Math.max clamps the first r+1 reads to row 0.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] stackInt = stack[i + radius];
                stackInt[0] = reds[index];
                stackInt[1] = greens[index];
                stackInt[2] = blues[index];
                int s2 = radiusPlus1 - Math.abs(i);
                rSum = reds[index] * s2 + rSum;
                gSum = greens[index] * s2 + gSum;
                bSum = blues[index] * s2 + bSum;
                if (i > 0) {
                    rInSum += stackInt[0];
                    gInSum += stackInt[1];
                    bInSum += stackInt[2];
                } else {
                    rOutSum += stackInt[0];
                    gOutSum += stackInt[1];
                    bOutSum += stackInt[2];
                }
                // yp stops advancing at the last row, so an image shorter than the window repeats
                // its bottom row.
                if (i < heightM1) {
                    yp += width;
                }
            }
            int stackPointer = radius;
            int pixelIndex = x;
            for (int y = 0; y < height; y++) {
                pixels[pixelIndex] = (pixels[pixelIndex] & -16777216) | (lookup[rSum] << 16) | (lookup[gSum] << 8) | lookup[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int stackIndex = (stackPointer - radius + div) % div;
                int[] stackInt = stack[stackIndex];
                rOutSum -= stackInt[0];
                gOutSum -= stackInt[1];
                bOutSum -= stackInt[2];
                if (x == 0) {
                    // vMin now holds row offsets, clamped at the last row: with radius 4 and width
                    // 50, y 0 maps to row 5, offset 250.
                    vMin[y] = Math.min(y + radiusPlus1, heightM1) * width;
                }
                int index = x + vMin[y];
                stackInt[0] = reds[index];
                stackInt[1] = greens[index];
                stackInt[2] = blues[index];
                rInSum += stackInt[0];
                gInSum += stackInt[1];
                bInSum += stackInt[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                stackInt = stack[stackPointer];
                rOutSum += stackInt[0];
                gOutSum += stackInt[1];
                bOutSum += stackInt[2];
                rInSum -= stackInt[0];
                gInSum -= stackInt[1];
                bInSum -= stackInt[2];
                pixelIndex += width;
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
