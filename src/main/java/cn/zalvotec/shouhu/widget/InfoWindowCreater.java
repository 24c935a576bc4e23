/*
 * Reuses the map module's info window creator unchanged in this package.
 */
package cn.zalvotec.shouhu.widget;

import android.content.Context;

/**
 * 回放中停留点、报警点的信息窗口，与地图模块的相同
 */
public class InfoWindowCreater extends cn.zalvotec.map.widget.InfoWindowCreater {

    public InfoWindowCreater(Context context) {
        super(context);
    }
}
