/*
 * Holds string names for client capabilities; each value is spelled exactly like its field name,
 * so text seen in storage or logs points straight to its constant.
 */
package com.oplus.ocs.authenticate.constant;

public class CapabilityConstants {
    /**
     * Values are compared as plain text, so a new client needs a field whose value differs from
     * all others here, or two constants would be indistinguishable.
     */
    public final static String ROI_CLIENT = "ROI_CLIENT";
    public final static String AR_CLIENT = "AR_CLIENT";
    public final static String MEDIA_CLIENT = "MEDIA_CLIENT";
    public final static String SYNERGY_CLIENT = "SYNERGY_CLIENT";
    public final static String HYPER_BOOST_CLIENT = "HYPER_BOOST_CLIENT";
    public final static String CAMERA_CLIENT = "CAMERA_CLIENT";
    public final static String GALLERY_CLIENT = "GALLERY_CLIENT";
    public final static String AIRVIEW_CLIENT = "AIRVIEW_CLIENT";
    public final static String CARD_CLIENT = "CARD_CLIENT";
    public final static String LEDGER_CLIENT = "LEDGER_CLIENT";
    public final static String LINK_BOOST_CLIENT = "LINK_BOOST_CLIENT";
    public final static String SDP_CLIENT = "SDP_CLIENT";
    public final static String OAF_CLIENT = "OAF_CLIENT";
    public final static String CVD_CLIENT = "CVD_CLIENT";
    public final static String COMPUTE_FUSION_CLIENT = "COMPUTE_FUSION_CLIENT";
    public final static String CAR_LINK_CLIENT = "CAR_LINK_CLIENT";
    public final static String AI_CLIENT = "AI_CLIENT";
    public final static String LOCATION_CLIENT = "LOCATION_CLIENT";
}
