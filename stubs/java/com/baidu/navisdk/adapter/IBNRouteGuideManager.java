// Stand-in for the Baidu navigation SDK's guidance (no navigation engine runs here): its view shows the
// planned start and end; the end can be moved during guidance; a tap on the view ends guidance.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IBNRouteGuideManager {

    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }

    private final List<BNRoutePlanNode> route = new ArrayList<>();
    private TextView view;

    synchronized void setRoute(List<BNRoutePlanNode> nodes) {
        route.clear();
        route.addAll(nodes);
    }

    public View onCreate(Activity activity, final OnNavigationListener listener) {
        view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onNaviGuideEnd());
        show();
        return view;
    }

    public synchronized void resetEndNodeInNavi(BNRoutePlanNode end) {
        if (!route.isEmpty()) {
            route.set(route.size() - 1, end);
        }
        new Handler(Looper.getMainLooper()).post(this::show);
    }

    private synchronized void show() {
        if (view != null && route.size() >= 2) {
            view.setText("Start " + route.get(0) + "\nEnd " + route.get(route.size() - 1));
        }
    }
}
