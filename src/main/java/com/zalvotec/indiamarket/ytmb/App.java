package com.zalvotec.indiamarket.ytmb;

import android.app.Application;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.ComponentMap;
import cn.zalvotec.user.ComponentUser;

import com.billy.cc.core.component.CC;

/**
 * 初始化基础工具并注册各模块的组件
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
        ToastHelper.init(this);
        RequestT.init(SPUtil.getString("qipa_url", RequestT.DEFAULT_URL), this);
        CC.init(this);
        CC.registerComponent(new ComponentApp());
        CC.registerComponent(new ComponentUser());
        CC.registerComponent(new ComponentMap());
    }
}
