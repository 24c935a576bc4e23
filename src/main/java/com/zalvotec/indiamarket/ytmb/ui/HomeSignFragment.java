/*
 * Shows sign-in alarm statistics on the home page: a five-column grid of counts per status, a list
 * and ring chart of a filtered subset, and a China map that highlights districts with counts.
 * onCreateView builds the views, wires the click handlers, then subscribes to HomeViewModel
 * LiveData. The adapters were built on shared lists, so each observer update clears and refills
 * those same lists and then notifies the adapter. Pull-to-refresh, refreshLoginUser and a repeated
 * subscribeUI all re-issue the same two queries keyed by mUser.AgentId. The map is reset to its
 * default look whenever the fragment pauses or stops being user-visible.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmSignStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmSignTypeAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;
import com.zalvotec.indiamarket.ytmb.widget.AnnularChartView;
import com.wxy.chinamapview.model.ChinaMapModel;
import com.wxy.chinamapview.model.ProvinceModel;
import com.wxy.chinamapview.view.ChinaMapView;

import java.util.ArrayList;
import java.util.List;

public class HomeSignFragment extends BaseFragment implements View.OnClickListener {

    private ListView mListView;
    private RecyclerView mSignStatictisRecyclerView;
    private AlarmSignTypeAdapter alarmSignTypeAdapter;
    private AlarmSignStatisticsAdapter alarmSignStatisticsAdapter;
    private List<SignAlarmModel> mSignAlarmModelList = new ArrayList<>(); //签到数量
    private List<SignAlarmModel> mSignAlarmTypeList = new ArrayList<>(); //签到类型对应数量
    /**
     * Rebuilt by the statistics observer with one "ShowName/SignStatus/Count" entry per model, in
     * model order; it is passed to the statistics component on grid clicks, and while it is empty
     * those clicks are ignored.
     */
    private List<String> valueStrs = new ArrayList<>();
    private HomeViewModel mHomeViewModel;
    private List<DistrictsModel> mSignDistrictList = new ArrayList<>(); //地区
    private RefreshLayout mRlRefresh;

    private ChinaMapView mapView;
    private ChinaMapModel chinaMapModel;

    private TextView mTvDetail;
    /**
     * Passed to the ring chart as is on every statistics update, alongside the counts taken from
     * mSignAlarmTypeList.
     */
    private int[] colorsMark = new int[]{-11613325, -892037, -873885, -12934657, -13186101, -6866177, -273353};
    /**
     * Hex colors picked by SignStatus in the statistics observer; index 0 is also the fallback for
     * any status the switch does not match.
     */
    private String[] colors = new String[]{"#333333", "#4ECB73", "#F2637B", "#F2AA63", "#3AA1FF", "#36CBCB",  "#973AFF","#FBD437"};

    private AnnularChartView mRingView;
    /**
     * Mirrors getUserVisibleHint after each setUserVisibleHint call.
     */
    protected boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_home, container, false);
        // Order matters: addListener uses the adapter, map and detail view that initView assigns,
        // and subscribeUI comes last because its observers write into those adapters and views.
        initView(view);
        addListener(view);
        subscribeUI();
        return view;
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_home);
        view.findViewById(R.id.rl_return).setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.lv_alarm_type_list);
        mSignStatictisRecyclerView = (RecyclerView) view.findViewById(R.id.rv_sign_list);
        // The adapter keeps this list instance and the observer refills it in place, so the field
        // must not be reassigned or the list would stop updating.
        alarmSignTypeAdapter = new AlarmSignTypeAdapter(getContext(),  mSignAlarmTypeList);
        mListView.setAdapter(alarmSignTypeAdapter);
        // Five columns, with vertical scrolling turned off for the grid itself.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mSignStatictisRecyclerView.setLayoutManager(layoutManager);
        alarmSignStatisticsAdapter = new AlarmSignStatisticsAdapter(getContext(), mSignAlarmModelList);
        mSignStatictisRecyclerView.setAdapter(alarmSignStatisticsAdapter);

        mRingView = (AnnularChartView) view.findViewById(R.id.acv_sign);
        mRlRefresh = (RefreshLayout) view.findViewById(R.id.rl_refresh);
        mRlRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
        mRlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The map is reset before both queries are issued, because the district observer
                // only recolors provinces that match a district and never uncolors the others.
                mapView.setDefault();
                mHomeViewModel.getSignStatis(mUser.AgentId);
                mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
            }
        });

        mapView = (ChinaMapView) view.findViewById(R.id.map);
        // The map's own model; colors and counts written to its provinces in the district observer
        // show up after notifyDataChanged.
        chinaMapModel = mapView.getChinaMapModel();
        mapView.setScaleMax(1);
        mTvDetail = (TextView) view.findViewById(R.id.tv_china_detail);
    }

    private void addListener(View view) {
        alarmSignStatisticsAdapter.setOnItemClickListener(new AlarmSignStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onClick(SignAlarmModel bean) {
                // Clicks do nothing until the first statistics result has filled valueStrs.
                if (valueStrs.size() == 0) {
                    return;
                }
                // The call is cancelled if this fragment is destroyed first, and its callback runs
                // on the main thread. On success the returned device is passed to MainActivity, so
                // the cast requires the host activity to be MainActivity.
                CC.obtainBuilder("component_statistics").addParam("page_title", bean.ShowName)
                        .addParam("value_str", valueStrs).addParam("type", bean.SignStatus).cancelOnDestroyWith(HomeSignFragment.this)
                        .setActionName("statistics_open_sign_situation").build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device device = (Device) result.getDataItem("map_key_selected_device");
                            ((MainActivity)getActivity()).changeCurrentPage2Location(device);
                        }
                    }
                });
            }
        });

        mapView.setOnProvinceClickLisener(new ChinaMapView.onProvinceClickLisener() {
            @Override
            public void onSelectProvince(ProvinceModel provinceModel) {
                // The toast is shifted 60dp, converted to pixels, and shows the province name with
                // the count that the district observer set.
                int yoff = ScreenUtil.dip2px(getActivity(),60f);
                ToastHelper.showToastYOffset(provinceModel.getName() + ":" +provinceModel.getCount(),yoff);
            }
        });

        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignMonitoringInfoActivity.class);
               startActivity(intent);
            }
        });
    }

    private void subscribeUI() {
        // onCreateView runs again whenever the view is recreated. Without this guard each pass
        // would add another set of observers. The observers touch views and adapters only through
        // fields, so they reach the newest ones after initView reassigns them; the data is asked
        // for again, since the observers have already seen the last values.
        if (mHomeViewModel != null) {
            //已经订阅过了
            mHomeViewModel.getSignStatis(mUser.AgentId);
            mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
            return;
        }
        AppDataRepository dataRepository = new AppDataRepository();
        HomeViewModel.Factory factory = new HomeViewModel.Factory(dataRepository);
        mHomeViewModel = ViewModelProviders.of(this, factory).get(HomeViewModel.class);
        mHomeViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                mRlRefresh.setRefreshing(isLoading);
            }
        });
        mHomeViewModel.getSignStatis(mUser.AgentId).observe(this, new Observer<List<SignAlarmModel>>() {
            @Override
            public void onChanged(@Nullable List<SignAlarmModel> signAlarmModels) {
                // Cleared first so that it reflects only the latest result.
                valueStrs.clear();
                for (SignAlarmModel model :
                        signAlarmModels) {
                    // Example: SignStatus 16 gets colors[4] "#3AA1FF"; 10001 and 128 both get
                    // colors[2]; an unmatched status such as 2 keeps colors[0].
                    int color = Color.parseColor(colors[0]);
                    switch (model.SignStatus) {
                        case 0:
                            color = Color.parseColor(colors[0]);
                            break;
                        case 10000:
                            color = Color.parseColor(colors[1]);
                            break;
                        case 10001:
                            color = Color.parseColor(colors[2]);
                            break;
                        case 4:
                            color = Color.parseColor(colors[6]);
                            break;
                        case 8:
                            color = Color.parseColor(colors[7]);
                            break;
                        case 16:
                            color = Color.parseColor(colors[4]);
                            break;
                        case 32:
                            color = Color.parseColor(colors[3]);
                            break;
                        case 64:
                            color = Color.parseColor(colors[5]);
                            break;
                        case 128:
                            color = Color.parseColor(colors[2]);
                            break;
                    }
                    model.Color = color;
                    // Example: ShowName "A", status 16, count 3 gives "A/16/3".
                    valueStrs.add(model.ShowName + "/" + model.SignStatus + "/" + model.Count);
                }
                // Refilled in place because the grid adapter holds this list.
                mSignAlarmModelList.clear();
                mSignAlarmModelList.addAll(signAlarmModels);
                alarmSignStatisticsAdapter.notifyDataSetChanged();

                //过滤出头部展示的报警类型，排除状态0和10001
                mSignAlarmTypeList.clear();
                // The filter reads the list that was just refilled, so the type list is a subset
                // in the same order; statuses [0, 10000, 16, 10001] give [10000, 16].
                for (SignAlarmModel model : mSignAlarmModelList) {
                    if (model.SignStatus != 0 && model.SignStatus != 10001) {
                        mSignAlarmTypeList.add(model);
                    }
                }
                // datas[i] lines up with mSignAlarmTypeList index i; an empty type list gives an
                // empty array.
                float[] datas = new float[mSignAlarmTypeList.size()];
                for (int i = 0; i < mSignAlarmTypeList.size(); i++) {
                    datas[i] = mSignAlarmTypeList.get(i).Count;
                }
                alarmSignTypeAdapter.notifyDataSetChanged();
                mRingView.setColors(colorsMark);
                mRingView.setData(datas);
            }
        });

        mHomeViewModel.getDistrictsList(mUser.AgentId, 100000).observe(this, new Observer<List<DistrictsModel>>() {
            @Override
            public void onChanged(@Nullable List<DistrictsModel> districtsModels) {
                // Cleared on every update. When the result is empty nothing else runs, not even
                // the map redraw, so provinces keep their earlier colors.
                mSignDistrictList.clear();
                if (districtsModels.size() > 0) {
                    for (DistrictsModel model : districtsModels) {
                        // The total is computed here from the five counts: 2+0+1+0+0 = 3 keeps the
                        // district, while all zeros drop it.
                        model.TotalCount = model.CoughCount + model.SBTCount + model.SHRCount + model.SBPCount + model.LBOCount;
                        if (model.TotalCount > 0) {
                            mSignDistrictList.add(model);
                        }
                    }
                    // Nested scan that matches DistrictId against province ids; each match gets
                    // the alarm color and the total, which the province click toast then shows.
                    for (DistrictsModel model : mSignDistrictList) {
                        for (ProvinceModel province:
                        chinaMapModel.getProvinceslist()) {
                            if (model.DistrictId == province.getId()) {
                                province.setColor(ContextCompat.getColor(getContext(), R.color.sign_text_alarm_color));
                                province.setCount(model.TotalCount);
                            }
                        }
                    }
                    // One redraw after all matching provinces have been updated.
                    mapView.notifyDataChanged();
                }
            }
        });

    }

    @Override
    public void refreshLoginUser(User user) {
        // Calls super first, then re-issues both queries with mUser.AgentId. This only happens
        // once subscribeUI has created the ViewModel; otherwise subscribeUI fetches the data when
        // the view is created.
        super.refreshLoginUser(user);
        LogUtil.e("刷新用户信息，重新获取数据");
        if(mHomeViewModel!=null){
            mHomeViewModel.getSignStatis(mUser.AgentId);
            mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears province highlighting when the page pauses; the next refresh or data update
        // paints it again.
        mapView.setDefault();
        mapView.notifyDataChanged();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
            // setUserVisibleHint can run before onCreateView has assigned mapView, hence the null
            // check.
            if (mapView != null) {
                mapView.setDefault();
                mapView.notifyDataChanged();
            }
        }

    }
    @Override

    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }
    @Override
    public void onClick(View v) {

    }
}
