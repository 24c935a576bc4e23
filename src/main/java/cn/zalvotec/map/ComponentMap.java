package cn.zalvotec.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.MainMapFragment;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * 地图模块的组件：综合视图页面、打开轨迹回放
 */
public class ComponentMap implements IComponent {

    @Override
    public String getName() {
        return "component_map";
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "map_get_main_fragment":
                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_main_fragment", new MainMapFragment()));
                return false;
            case "map_open_trail_replay":
                Context context = cc.getContext();
                Intent intent = new Intent(context, TrailReplayActivity.class);
                intent.putExtra("map_key_selected_device", (Device) cc.getParamItem("map_key_selected_device"));
                intent.putExtra("map_key_trail_model", cc.getParamItem("map_key_trail_model", 0));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            default:
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
