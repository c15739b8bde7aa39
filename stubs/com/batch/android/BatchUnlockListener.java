/*
 * Stand-in for the Batch SDK's unlock listener (com.batch.android); not the real SDK. The stand-in
 * never redeems an offer, so nothing calls it.
 */
package com.batch.android;

public interface BatchUnlockListener {

    void onRedeemAutomaticOffer(Offer offer);
}
