package com.taobao.munion.model;

/**
 * An ad slot: its id, layout type and the extra values sent with its requests.
 */
public class AdSlot {
    private final String slotId;
    private final int layoutType;
    /** "k1=v1&k2=v2" pairs added to the request. */
    public String slotActParams;
    /**
     * Public and mutable, unlike slotId and layoutType, which are fixed at construction.
     */
    public String psid;

    public AdSlot(String slotId, int layoutType) {
        this.slotId = slotId;
        this.layoutType = layoutType;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getLayoutType() {
        return layoutType;
    }
}
