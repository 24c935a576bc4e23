// Stand-in for the Baidu navigation SDK's entry point (no navigation engine runs here): hands out the one
// engine, route planner, guidance and voice manager.
package com.baidu.navisdk.adapter;

public class BaiduNaviManagerFactory {
    private static final IBaiduNaviManager NAVI = new IBaiduNaviManager();
    private static final IBNRoutePlanManager PLAN = new IBNRoutePlanManager();
    private static final IBNRouteGuideManager GUIDE = new IBNRouteGuideManager();
    private static final IBNTTSManager TTS = new IBNTTSManager();

    private BaiduNaviManagerFactory() {
    }

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return PLAN;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return GUIDE;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
    }
}
