package com.zenrivo.stylemusicnokiax6.model;

/**
 * One drawable of a picker list, by resource id (0 when the array entry is no resource).
 */
public final class DrawableItem {

    private int resourceId;

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
