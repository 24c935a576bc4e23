/*
 * Starts the app process: sets up preferences, toasts and the request layer, then registers every
 * module's component with CC. After that, modules can call each other by component and action
 * names.
 */
package com.zalvotec.indiamarket.ytmb;

import android.app.Application;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.ComponentDevice;
import cn.zalvotec.fence.ComponentFence;
import cn.zalvotec.order.ComponentOrder;
import cn.zalvotec.msg.ComponentMsg;
import cn.zalvotec.record.ComponentRecord;
import cn.zalvotec.statistics.ComponentStatistics;
import cn.zalvotec.update.ComponentUpdate;
import cn.zalvotec.map.ComponentMap;
import cn.zalvotec.trace.ComponentTrace;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.web.ComponentWeb;

import com.billy.cc.core.component.CC;
import com.zalvotec.individualandstudent.ComponentIndividualAndStudent;

/**
 * 初始化基础工具并注册各模块的组件
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // SPUtil must be ready before the saved server domain is read below.
        SPUtil.init(this);
        ToastHelper.init(this);
        // Uses the domain LoginActivity saved under qipa_url after a server switch, or
        // RequestT.DEFAULT_URL when none was saved.
        RequestT.init(SPUtil.getString("qipa_url", RequestT.DEFAULT_URL), this);
        // CC is initialised before any component is registered; thirteen components follow, one
        // per module.
        CC.init(this);
        CC.registerComponent(new ComponentApp());
        CC.registerComponent(new ComponentUser());
        CC.registerComponent(new ComponentOrder());
        CC.registerComponent(new ComponentWeb());
        CC.registerComponent(new ComponentMsg());
        CC.registerComponent(new ComponentDevice());
        CC.registerComponent(new ComponentIndividualAndStudent());
        CC.registerComponent(new ComponentRecord());
        CC.registerComponent(new ComponentUpdate());
        CC.registerComponent(new ComponentMap());
        CC.registerComponent(new ComponentFence());
        CC.registerComponent(new ComponentTrace());
        CC.registerComponent(new ComponentStatistics());
    }
}
