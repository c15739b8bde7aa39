/*
 * Stand-in for the Batch SDK's offer type (com.batch.android); not the real SDK. The stand-in never
 * redeems an offer, so no instance is ever made.
 */
package com.batch.android;

public final class Offer {

    private Offer() {
    }
}
