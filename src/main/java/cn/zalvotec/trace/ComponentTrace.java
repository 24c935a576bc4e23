/*
 * Exposes two trace navigation actions to the CC component router. One opens the navigation screen
 * with the caller's coordinate string; the other moves the end point of running guidance. Both
 * read the parameter trace_key_latlng. Every call, whatever its action, is answered with a success
 * result before onCall returns.
 */
package cn.zalvotec.trace;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.trace.ui.NavigationActivity;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * @备注 轨迹导航模块
 */
public class ComponentTrace implements IComponent {
    @Override
    public boolean onCall(CC cc) {

        // Read once for both actions; trace_route_plan passes it on unparsed.
        String latLng = (String) cc.getParamItem("trace_key_latlng");

        switch (cc.getActionName()) {

            //导航到某点
            case "trace_route_plan":
                Context context = cc.getContext();
                Intent intent = new Intent(context, NavigationActivity.class);
                intent.putExtra("trace_key_latlng", latLng);
                // NEW_TASK is needed because the CC context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

                //重新设置导航点
            case "trace_reset_end_point":
                // Expects "latitude,longitude"; for example "31.2,121.5" builds the node with
                // longitude 121.5 first and latitude 31.2 second.
                String[] value = latLng.split(",");
                double latitude = Double.parseDouble(value[0]);
                double longitude = Double.parseDouble(value[1]);

                LogUtil.e("重设导航点 latitude"+latitude+" :longitude "+longitude);
                BNRoutePlanNode mEndNode = new BNRoutePlanNode(longitude, latitude, null, null, 3);
                BaiduNaviManagerFactory.getRouteGuideManager().resetEndNodeInNavi(mEndNode);
                break;

        }

        // Action names not matched by the switch still get this success result.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        // Name under which CC callers address this component.
        return "component_trace_ytmb";
    }
}
