// Stand-in for the Baidu navigation SDK's route planner (no navigation engine runs here): the route is the
// given nodes; the handler gets the SDK's messages 1000 (start), 1002 (planned) or 1003 (failed) and 8000
// (ready for guidance).
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public class IBNRoutePlanManager {

    public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
        handler.sendEmptyMessage(1000);
        if (nodes == null || nodes.size() < 2) {
            handler.sendEmptyMessage(1003);
            return;
        }
        BaiduNaviManagerFactory.getRouteGuideManager().setRoute(nodes);
        handler.sendEmptyMessage(1002);
        handler.sendEmptyMessage(8000);
    }
}
