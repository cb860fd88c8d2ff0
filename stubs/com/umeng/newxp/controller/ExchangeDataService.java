// Stand-in for the Umeng ad SDK's ad data service (an ad service SDK that is not available here):
// only the slot values that the request builders read.
package com.umeng.newxp.controller;

public class ExchangeDataService {
    public String slot_id;
    public int layoutType;
    public String slot_act_params;
    public String sessionId;
    public String psid;
    public int landingType;
    private String keywords;

    public ExchangeDataService(String slotId) {
        slot_id = slotId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getLandingType() {
        return landingType;
    }
}
