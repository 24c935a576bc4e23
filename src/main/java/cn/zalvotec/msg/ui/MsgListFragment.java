/*
 * Shows one paged message list. load(1) runs on creation and on pull-to-refresh, and
 * load(mPageIndex + 1) runs when the list is scrolled to its end. Page 1 replaces mAlarms and
 * later pages append, and mNoMore stops paging once a page comes back short. Alarm rows open the
 * map component's trail replay around the alarm time. Traffic card rows open the web component
 * with a page built from the card's IID and the user's account.
 */
package cn.zalvotec.msg.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.AlarmListAdapter;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.remote.AlarmListRequest;

import com.billy.cc.core.component.CC;

import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 一类消息的列表（MSG_TYPE 101 告警、102 流量卡、103 公告、201 某设备的告警），下拉刷新，滑到底部加载下一页
 */
public class MsgListFragment extends BaseFragment implements AlarmListAdapter.OnItemClickListener {
    /**
     * A page shorter than this ends paging: 20 rows keeps mNoMore false, while 7 rows sets it
     * true.
     */
    private static final int PAGE_SIZE = 20;
    /** 告警前后各半小时的轨迹 */
    private static final long TRAIL_SPAN = 30 * 60 * 1000;

    /**
     * Must be set before the view is created, because onCreateView passes it to the adapter and
     * load reads it.
     */
    public int MSG_TYPE;
    /** MSG_TYPE 为 201 时的设备 */
    public Device mDevice;

    private final List<Alarm> mAlarms = new ArrayList<>();
    private AlarmListAdapter mAdapter;
    private SwipeRefreshLayout mRefresh;
    private View mTvEmpty;
    /**
     * The last page that loaded successfully. The next scroll request asks for this plus one.
     */
    private int mPageIndex;
    /**
     * Blocks a second request while one is in flight.
     */
    private boolean mLoading;
    private boolean mNoMore;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_list, container, false);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mRefresh = view.findViewById(R.id.srl_msg);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        ListView list = view.findViewById(R.id.lv_msg);
        mAdapter = new AlarmListAdapter(getContext(), MSG_TYPE);
        mAdapter.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Example: first 15, visible 5 and total 20 gives 20 >= 20, so the next page is
                // requested. total > 0 skips the empty list shown before the first page arrives.
                if (total > 0 && first + visible >= total && !mLoading && !mNoMore) {
                    load(mPageIndex + 1);
                }
            }
        });
        load(1);
        return view;
    }

    @SuppressLint("CheckResult")
    private void load(final int page) {
        mLoading = true;
        AlarmListRequest request = new AlarmListRequest();
        request.addParams("UserId", mUser.UserId + "");
        // Device mode (201) asks for type 101, narrowed to one device by the IMEI parameter.
        request.addParams("MsgType", (MSG_TYPE == 201 ? 101 : MSG_TYPE) + "");
        if (mDevice != null) request.addParams("IMEI", mDevice.II + "");
        request.addParams("PageIndex", page + "");
        request.addParams("PageSize", PAGE_SIZE + "");
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mLoading = false;
                    mRefresh.setRefreshing(false);
                    // On failure the list and mPageIndex are kept, so the next scroll to the end
                    // requests the same page again.
                    if (model.Code != 1 || model.Data == null) {
                        ToastHelper.showToast(model.Message);
                        return;
                    }
                    if (page == 1) mAlarms.clear();
                    mAlarms.addAll(model.Data);
                    mPageIndex = page;
                    mNoMore = model.Data.size() < PAGE_SIZE;
                    mAdapter.setData(mAlarms);
                    mTvEmpty.setVisibility(mAlarms.isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> {
                    // Clears mLoading without touching mNoMore, so scrolling can retry.
                    mLoading = false;
                    mRefresh.setRefreshing(false);
                    LogUtil.e(e.getMessage());
                });
    }

    @Override
    public void onItemClick(int position) {
        openTrail(getActivity(), mAdapter.getData().get(position));
    }

    /** 查看告警时刻的轨迹（时间为 UTC "yyyy-MM-dd HH:mm"） */
    static void openTrail(Context context, Alarm alarm) {
        // The pattern includes seconds for parsing. applyPattern below switches to minutes for the
        // parameters and keeps the UTC zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time;
        try {
            // The 'T' separator is replaced with a space to match the pattern. A parse failure
            // logs and opens nothing.
            time = format.parse(alarm.AlarmTime.replace("T", " ")).getTime();
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
            return;
        }
        format.applyPattern("yyyy-MM-dd HH:mm");
        // Example: an alarm at 10:15:00 gives start_time 09:45 and end_time 10:45 on the same
        // date.
        CC.obtainBuilder("component_map").setActionName("map_open_trail_replay").setContext(context)
                .addParam("IMEI", alarm.IMEI)
                .addParam("Icon", alarm.Icon)
                .addParam("terName", alarm.TerName)
                .addParam("start_time", format.format(time - TRAIL_SPAN))
                .addParam("end_time", format.format(time + TRAIL_SPAN))
                .build().call();
    }

    @Override
    public void onTrafficItemClick(int position) {
        Alarm alarm = mAdapter.getData().get(position);
        try {
            // The app name and account are URL-encoded. The checked exception must be caught,
            // although utf-8 is always supported.
            String url = "https://h5.sim.example/index.html?iccid=" + alarm.IID
                    + "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8")
                    + "&scene=1&apptype=1&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8")
                    + "&lang=" + MultilingualUtil.getURLLanguage();
            CC.obtainBuilder("component_web").setActionName("web_show_liuliangka").setContext(getActivity())
                    .addParam("web_key_url", url).build().call();
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e.getMessage());
        }
    }
}
