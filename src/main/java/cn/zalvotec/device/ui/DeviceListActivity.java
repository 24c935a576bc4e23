/*
 * Shows a paged, filterable device list and returns the device the user picks to a CC caller,
 * whose call id comes in the launching intent. The filter string mCondition selects all, running,
 * stopped or one of several other states. Each filter change, refresh, agent change or load-more
 * asks DeviceListViewModel for one page and the per-state counts, and one shared observer merges
 * each page into mDeviceList, which the adapter reads. On finish, the list, menus, filter, total
 * and agent are stored in static ComponentDevice fields, and subscribeUI reuses them on the next
 * open if they are still recent.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.device.ComponentDevice;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.data.remote.model.TerCountModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the agent picker; onActivityResult checks it to tell an agent result from a
     * search result.
     */
    private static final int AGENT_REQUEST_CODE = 404;
    private static final int SEARCH_REQUEST_CODE = 808;
    /**
     * CC call id from the intent; finish uses it to send the success or error result back to the
     * caller.
     */
    private String mCallId;
    private HeaderAndFooterWrapper mWrapper;
    /**
     * The adapter gets this same list instance, so the list is changed in place and then mWrapper
     * is notified; it is never replaced with a new list.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * Shared with the adapter like mDeviceList. It is filled from each page's FunItems and from
     * the cached ComponentDevice map.
     */
    private Map<String, Menu> menuMap = new HashMap<>();
    private RefreshLayout mSrfRefresh;
    private RecyclerView mRecyclerView;
    private TextView mRbTypeAll, mRbTypeOnline, mRbTypeOffline, mRbTypeOthers;
    private RelativeLayout mRlTypeAll, mRlTypeOnline, mRlTypeOffline, mRlTypeOthers;
    private TextView mRbTypeOnlineSum, mRbTypeOfflineSum, mRbTypeOthersSum, mRbTypeAllSum;
    private AppBarLayout mAppBarLayout;
    private TextView mTvItemCounts;
    private TextView mTvUserName;
    String mAgentName = "";
    /**
     * Server total for the current filter, taken only from a page-1 response. onLoad compares the
     * loaded row count with it to decide whether another page exists.
     */
    int totalSize = 0;
    /**
     * Filter code sent to the server: "0" all, "1" running, "2" stopped, "3" offline, "4" sleep,
     * "5" attention, "9" other, "10" alarm. Any value other than 0, 1 or 2 selects the "others"
     * tab.
     */
    String mCondition = "0";
    /**
     * 1-based page number. Each response is judged against it: page 1 replaces the list, and a
     * later page is appended.
     */
    int mPageIndex = 1;
    int mPageSize = 15;
    String mAgentId = "";
    private Observer<DeviceListModel> mDeviceListModelObserver;
    /**
     * Mirrors the ViewModel's loading LiveData. Every request path checks it first, so a new
     * request is not started while another is in flight.
     */
    private boolean mIsLoading = false;
    private DeviceListViewModel mDeviceListViewModel;
    /**
     * Latest per-state counts. It stays null until the first count response, and until then the
     * popup shows "(-)" next to each state.
     */
    private TerCountModel mTerCountModel;
    //状态中其他窗口
    private ListView mPopupWindowListView;
    /**
     * Index of the popup row to highlight. getView clamps it when it is past the end of the list.
     */
    private int mPosition;
    private PopupWindow mPopupWindow;
    private List<Integer> mPopupItemList;

    /**
     * Device chosen by a tap or by search. When it is null, finish sends an error result instead
     * of a success.
     */
    private Device mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before addListener, because the listeners use mRecyclerView,
        // mAppBarLayout and mSrfRefresh. subscribeUI comes last because it writes to mTvUserName
        // and mWrapper, which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        mCallId = getIntent().getStringExtra("callId");

        mCondition = getIntent().getStringExtra("device_key_condition");
        // A missing or empty extra falls back to "0", the "all" filter.
        if (TextUtils.isEmpty(mCondition)) mCondition = "0";
        initView();
        addListener(R.id.rl_return, R.id.iv_head_agent, R.id.ll_user_name, R.id.tv_others_menu, R.id.rl_type_all, R.id.rl_type_online, R.id.rl_type_offline, R.id.rl_type_others, R.id.iv_head_right);
        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.car_list);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        mSrfRefresh = (RefreshLayout) findViewById(R.id.srf_refresh);
        mSrfRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.refresh, R.color.colorPrimary, R.color.refresh);
        mSrfRefresh.setProgressViewOffset(true, -20, 100);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_data_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the activity's own list and map, so later in-place changes reach it
        // once mWrapper is notified.
        DeviceListAdapter mDeviceAdapter = new DeviceListAdapter(this, mDeviceList, menuMap, mUser);
        mWrapper = new HeaderAndFooterWrapper(mDeviceAdapter);
        mRecyclerView.setAdapter(mWrapper);
        mDeviceAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                // Taps are ignored while a request runs. A device whose LA and LO are both 0 is
                // rejected with a toast. Any other device is stored and finish() returns it to the
                // caller.
                if (mIsLoading) return;
                if (device.LA == 0 && device.LO == 0) {
                    ToastHelper.showToast(getString(R.string.device_no_location));
                } else {
                    mDevice = device;
                    finish();
                }
            }
        });
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mRlTypeAll = (RelativeLayout) findViewById(R.id.rl_type_all);
        mRbTypeAll = (TextView) findViewById(R.id.rb_type_all);
        mRbTypeAllSum = (TextView) findViewById(R.id.rb_type_all_sum);
        mRlTypeOffline = (RelativeLayout) findViewById(R.id.rl_type_offline);
        mRbTypeOffline = (TextView) findViewById(R.id.rb_type_offline);
        mRbTypeOfflineSum = (TextView) findViewById(R.id.rb_type_offline_sum);
        mRlTypeOnline = (RelativeLayout) findViewById(R.id.rl_type_online);
        mRbTypeOnline = (TextView) findViewById(R.id.rb_type_online);
        mRbTypeOnlineSum = (TextView) findViewById(R.id.rb_type_online_sum);
        mRlTypeOthers = (RelativeLayout) findViewById(R.id.rl_type_others);
        mRbTypeOthers = (TextView) findViewById(R.id.rb_type_others);
        mRbTypeOthersSum = (TextView) findViewById(R.id.rb_type_others_sum);
        // Runs here because it needs all twelve tab views found above.
        selectStateType();
        mTvItemCounts = (TextView) findViewById(R.id.tv_item_counts);
        mTvUserName = (TextView) findViewById(R.id.tv_userName);
        // The header name has three cases: this exact account (compared without case) gets the
        // ti_yan_account string, an agent gets its own account name, and anyone else gets the
        // default-groups label.
        if ("electrombiletest".equalsIgnoreCase(mUser.UserAccount)) {
            mAgentName = getString(R.string.ti_yan_account);
        } else if (UserUtil.isAgent(mUser)) {
            mAgentName = mUser.UserAccount;
        } else {
            mAgentName = getString(R.string.default_groups);
        }
        mTvUserName.setText(mAgentName);
        // Only agents see the agent icon and arrow. onClick also refuses to open the agent list
        // for users who are not agents.
        if (!UserUtil.isAgent(mUser)) {
            findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_head_agent).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the selected state on all four tabs, then selects the row, label and count of the tab
     * that matches mCondition. Any code other than "0", "1" or "2", including "3", "4", "5", "9"
     * and "10", lights the "others" tab.
     */
    public void selectStateType() {
        mRlTypeAll.setSelected(false);
        mRbTypeAll.setSelected(false);
        mRbTypeAllSum.setSelected(false);
        mRlTypeOffline.setSelected(false);
        mRbTypeOffline.setSelected(false);
        mRbTypeOfflineSum.setSelected(false);
        mRlTypeOnline.setSelected(false);
        mRbTypeOnline.setSelected(false);
        mRbTypeOnlineSum.setSelected(false);
        mRlTypeOthers.setSelected(false);
        mRbTypeOthers.setSelected(false);
        mRbTypeOthersSum.setSelected(false);
        switch (mCondition) {
            case "0":
                mRlTypeAll.setSelected(true);
                mRbTypeAll.setSelected(true);
                mRbTypeAllSum.setSelected(true);
                break;
            case "1":
                mRlTypeOnline.setSelected(true);
                mRbTypeOnline.setSelected(true);
                mRbTypeOnlineSum.setSelected(true);
                break;
            case "2":
                mRlTypeOffline.setSelected(true);
                mRbTypeOffline.setSelected(true);
                mRbTypeOfflineSum.setSelected(true);
                break;
            default:
                mRlTypeOthers.setSelected(true);
                mRbTypeOthers.setSelected(true);
                mRbTypeOthersSum.setSelected(true);
                break;
        }
    }

    @Override
    public void addListener(@IdRes int... ids) {
        // Passes the click ids to the base class. The scroll, app-bar, refresh and load listeners
        // added below call mDeviceListViewModel, which subscribeUI assigns after this method
        // returns.
        super.addListener(ids);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe-to-refresh is enabled only while canRefresh holds. It is re-checked on
                // every list scroll and every app-bar offset change, so a pull-down gesture in the
                // middle of the list scrolls instead of refreshing.
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        //监听Appbar滑动，使其不与RecyclerView滑动冲突
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once. Progress is then shown by the loading
                // dialog that the isLoading observer drives.
                mSrfRefresh.setRefreshing(false);
                if (mIsLoading) {
                    return;
                }
                // A refresh always restarts at page 1 with the current filter and agent. The
                // observer then clears the list and reads a new total.
                mPageIndex = 1;
                mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                        .observe(DeviceListActivity.this, mDeviceListModelObserver);
                mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
            }
        });
        mSrfRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (mIsLoading) {
                    mSrfRefresh.setLoading(false);
                    return;
                }
                // Loads the next page only when some rows are loaded and fewer than totalSize. For
                // example, with 30 rows of 40 the page goes from 2 to 3. An empty list, or a full
                // one, marks that there is no more data.
                if (mDeviceList.size() != 0 && mDeviceList.size() < totalSize) {
                    mPageIndex++;
                    mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                            .observe(DeviceListActivity.this, mDeviceListModelObserver);
                    mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
                } else {
                    mSrfRefresh.setNoMoreData();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.ll_user_name || id == R.id.iv_head_agent) {
            if (mUser == null) return;
            if (mIsLoading) return;
            if (!UserUtil.isAgent(mUser)) return;
            // Opening the agent picker needs a user, no request in flight, and an agent account.
            // The answer arrives in onActivityResult with AGENT_REQUEST_CODE.
            startActivityForResult(new Intent(this, AgentListActivity.class), AGENT_REQUEST_CODE);
        } else if (id == R.id.iv_head_right) {
            startActivityForResult(new Intent(this, SearchActivity.class), SEARCH_REQUEST_CODE);
        } else if (id == R.id.tv_others_menu) {
            // Maps the current "others" label to the popup row index, so the popup opens with that
            // row highlighted. A non-agent list has no attention row, so "other" at index 4 is
            // clamped to 3 in getView.
            String stateString = mRbTypeOthers.getText().toString();
            if (stateString.equals(getString(R.string.device_state_offline))) {
                mPosition = 0;
            } else if (stateString.equals(getString(R.string.device_state_sleep))) {
                mPosition = 1;
            } else if (stateString.equals(getString(R.string.device_state_alarm))) {
                mPosition = 2;
            } else if (stateString.equals(getString(R.string.device_state_other))) {
                mPosition = 4;
            } else if (stateString.equals(getString(R.string.device_state_attent))) {
                mPosition = 3;
            }
            initPopupWindow();
            // Shows the popup under the menu anchor, shifted up by 12 dp.
            show(findViewById(R.id.tv_others_menu), 0, ScreenUtil.dip2px(this, -12));
        } else if (id == R.id.rl_type_all) {
            if (mIsLoading) return;
            mCondition = "0";
            selectStateType();
            mPageIndex = 1;
            // Each fixed tab sets its code, re-highlights the tabs and requests page 1 together
            // with fresh counts.
            mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                    .observe(this, mDeviceListModelObserver);
            // getTerCount is called here without attaching an observer. The counts are shown only
            // by the observer registered in subscribeUI.
            mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
        } else if (id == R.id.rl_type_online) {
            if (mIsLoading) return;
            mCondition = "1";
            selectStateType();
            mPageIndex = 1;
            mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                    .observe(this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
        } else if (id == R.id.rl_type_offline) {
            if (mIsLoading) return;
            mCondition = "2";
            selectStateType();
            mPageIndex = 1;
            mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                    .observe(this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
        } else if (id == R.id.rl_type_others) {
            if (mIsLoading) return;
            // Reuses whichever state the "others" label currently shows. If the label matches none
            // of the five strings, mCondition keeps its previous value.
            String stateString = mRbTypeOthers.getText().toString();
            if (stateString.equals(getString(R.string.device_state_offline))) {
                mCondition = "3";
            } else if (stateString.equals(getString(R.string.device_state_sleep))) {
                mCondition = "4";
            } else if (stateString.equals(getString(R.string.device_state_alarm))) {
                mCondition = "10";
            } else if (stateString.equals(getString(R.string.device_state_other))) {
                mCondition = "9";
            } else if (stateString.equals(getString(R.string.device_state_attent))) {
                mCondition = "5";
            }
            selectStateType();
            mPageIndex = 1;
            mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                    .observe(this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
        }
    }


    private void subscribeUI() {

        // The ViewModel is created through a factory that is given a new DeviceRepository.
        mDeviceListViewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(new DeviceRepository()))
                .get(DeviceListViewModel.class);
        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // Keeps the flag that guards every request path and shows or hides the base
                // class's loading dialog to match.
                mIsLoading = isLoading;
                LogUtil.e("mIsLoading " + mIsLoading);
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // mCondition is never null here after onCreate, but this line keeps the string switches
        // below from getting null.
        mCondition = mCondition == null ? "0" : mCondition;
        // Defaults the agent to the user's own AgentId in string form. For the "all" filter it is
        // replaced by the cached agent just below.
        mAgentId = "" + mUser.AgentId;
        totalSize = ComponentDevice.sTotalSize;
        if (totalSize >= 0 && ComponentDevice.sDeviceList.size() >= 0) {
            // The cached agent name and id are restored only for the "all" filter. Other filters
            // keep the user's own agent.
            if (mCondition.equals("0")) {
                mAgentName = ComponentDevice.sAgentName;
                mAgentId = ComponentDevice.sAgentId;
                mTvUserName.setText(mAgentName);
            }
            // Copies the cached rows and menus into this activity's own collections before
            // deciding whether they are recent enough to keep.
            mDeviceList.addAll(ComponentDevice.sDeviceList);
            menuMap.putAll(ComponentDevice.sMenuMap);
            mWrapper.notifyDataSetChanged();
        }
        //获取设备数目
        mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId).observe(this, new Observer<BaseModel<TerCountModel>>() {
            @Override
            public void onChanged(@Nullable BaseModel<TerCountModel> terCountModelBaseModel) {
                // Counts are applied only when Data is present. The "others" count follows
                // whichever state the "others" label shows at the moment the response arrives.
                if (terCountModelBaseModel.Data != null) {
                    mTerCountModel = terCountModelBaseModel.Data;
                    mRbTypeAllSum.setText(String.valueOf(terCountModelBaseModel.Data.TerAllCount));
                    mRbTypeOnlineSum.setText(String.valueOf(terCountModelBaseModel.Data.TerRunCount));
                    mRbTypeOfflineSum.setText(String.valueOf(terCountModelBaseModel.Data.TerStopCount));
                    String stateString = mRbTypeOthers.getText().toString();
                    if (stateString.equals(getString(R.string.device_state_offline))) {
                        mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerOfflineCount));
                    } else if (stateString.equals(getString(R.string.device_state_sleep))) {
                        mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerSleepCount));
                    } else if (stateString.equals(getString(R.string.device_state_alarm))) {
                        mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerAlarmCount));
                    } else if (stateString.equals(getString(R.string.device_state_other))) {
                        mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.TerUnUseCount));
                    } else if (stateString.equals(getString(R.string.device_state_attent))) {
                        mRbTypeOthersSum.setText(String.valueOf(terCountModelBaseModel.Data.AttentionTerCount));
                    }
                }
            }
        });

        //获取设备列表
        mDeviceListModelObserver = new Observer<DeviceListModel>() {
            @Override
            public void onChanged(@Nullable DeviceListModel mDeviceListModel) {
                // Maps mCondition to the label used in the item-count header. For example, "10"
                // becomes the alarm string and any unknown code becomes "all".
                int condition = R.string.all;
                switch (mCondition) {
                    case "0":
                        condition = R.string.all;
                        break;
                    case "1":
                        condition = R.string.device_state_running;
                        break;
                    case "2":
                        condition = R.string.device_state_stop;
                        break;
                    case "3":
                        condition = R.string.device_state_offline;
                        break;
                    case "4":
                        condition = R.string.device_state_sleep;
                        break;
                    case "9":
                        condition = R.string.device_state_other;
                        break;
                    case "5":
                        condition = R.string.device_state_attent;
                        break;
                    case "10":
                        condition = R.string.device_state_alarm;
                        break;
                    default:
                        condition = R.string.all;
                        break;
                }
                // A Code of 0 or missing Data is shown as an empty result: the list is cleared and
                // the header reads "(0)". For a later page the loaded rows stay and the next pull
                // asks for that page again.
                if (mDeviceListModel.Code == 0 || mDeviceListModel.Data == null) {
                    mSrfRefresh.setLoading(false);
                    if (mPageIndex > 1) {
                        mPageIndex--;
                        return;
                    }
                    mDeviceList.clear();
                    mWrapper.notifyDataSetChanged();
                    mTvItemCounts.setText(getString(condition) + "(0)");
                    return;
                }
                // Only page 1 sets totalSize and the header, for example "All(40)", and clears the
                // old rows. Later pages are appended after the existing rows.
                if (mPageIndex == 1) {
                    totalSize = mDeviceListModel.Data.TotalCount;
                    mTvItemCounts.setText(getString(condition) + "(" + totalSize + ")");
                    mDeviceList.clear();
                }

                if (mDeviceListModel.Data.TerItems != null) {
                    mDeviceList.addAll(mDeviceListModel.Data.TerItems);
                }
                if (mDeviceListModel.Data.FunItems != null) {
                    for (Menu menu : mDeviceListModel.Data.FunItems) {
                        // The key is built with + from FC and TTID. A later menu with the same key
                        // replaces the earlier one.
                        menuMap.put(menu.FC + menu.TTID, menu);
                    }
                }
                mWrapper.notifyDataSetChanged();
                mSrfRefresh.setRefreshing(false);
                mSrfRefresh.setLoading(false);

            }
        };
        // Cached data is reused only if it was saved at most 35 seconds ago, under the same
        // filter, and holds at least one row. Otherwise page 1 is requested, and its response
        // clears the rows copied above.
        long time = System.currentTimeMillis() - ComponentDevice.sSaveTime;
        if (time > 35 * 1000 || !mCondition.equals(ComponentDevice.sCondition)||ComponentDevice.sDeviceList.size()==0) {
            mPageIndex = 1;
            mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                    .observe(this, mDeviceListModelObserver);
        } else {
            // Same code-to-label mapping as in the list observer. It is used here to label the
            // header with the cached total.
            int condition = R.string.all;
            switch (mCondition) {
                case "0":
                    condition = R.string.all;
                    break;
                case "1":
                    condition = R.string.device_state_running;
                    break;
                case "2":
                    condition = R.string.device_state_stop;
                    break;
                case "3":
                    condition = R.string.device_state_offline;
                    break;
                case "4":
                    condition = R.string.device_state_sleep;
                    break;
                case "9":
                    condition = R.string.device_state_other;
                    break;
                case "5":
                    condition = R.string.device_state_attent;
                    break;
                case "10":
                    condition = R.string.device_state_alarm;
                    break;
                default:
                    condition = R.string.all;
                    break;
            }
            mTvItemCounts.setText(getString(condition) + "(" + totalSize + ")");
            // The kept rows are the pages loaded from 1 on, so loading more goes on after the last.
            mPageIndex = (mDeviceList.size() + mPageSize - 1) / mPageSize;
        }

        // The cached collections are cleared after being copied above. finish later replaces them
        // with this activity's own collections.
        ComponentDevice.sDeviceList.clear();
        ComponentDevice.sMenuMap.clear();
        selectStateType();
        // For an "others" filter, the tab label is set to match the code, so later tab clicks and
        // count updates read the right state. A code outside the listed cases keeps the offline
        // label.
        if (!mCondition.equals("0") && !mCondition.equals("1") && !mCondition.equals("2")) {
            int stateName = R.string.device_state_offline;
            switch (mCondition) {
                case "3":
                    stateName = R.string.device_state_offline;
                    break;
                case "4":
                    stateName = R.string.device_state_sleep;
                    break;
                case "10":
                    stateName = R.string.device_state_alarm;
                    break;
                case "5":
                    stateName = R.string.device_state_attent;
                    break;
                case "9":
                    stateName = R.string.device_state_other;
                    break;
            }
            mRbTypeOthers.setText(stateName);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGENT_REQUEST_CODE && resultCode == RESULT_OK) {
            // A missing AgentID reads as 0. Picking an agent resets the filter to "all" and page
            // 1, then reloads the list and the counts for that agent.
            int AgentId = data.getIntExtra("AgentID", 0);
            mAgentName = data.getStringExtra("AgentName");
            mAgentId = String.valueOf(AgentId);
            mTvUserName.setText(mAgentName);
            //设置默认
            mPageIndex = 1;
            mCondition = "0";
            selectStateType();
            mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                    .observe(this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
        } else if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            // A device picked in search is stored and returned at once through finish, just like a
            // tap in the list.
            mDevice = data.getParcelableExtra("device_selected");
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canRefresh() {
        // True only when the list cannot scroll further up (direction -1) and the app bar sits at
        // y 0, meaning the content is at its top.
        return !mRecyclerView.canScrollVertically(-1) && mAppBarLayout.getY() == 0;
    }

    /**
     * Rebuilds the popup rows each time: offline, sleep and alarm, then attention for agents only,
     * then other. That gives four rows for non-agents and five for agents. The PopupWindow itself
     * is created only once.
     */
    public void initPopupWindow() {
        mPopupWindowListView = new ListView(this);
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);
        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(R.string.device_state_offline);
        mPopupItemList.add(R.string.device_state_sleep);
        mPopupItemList.add(R.string.device_state_alarm);
        if (UserUtil.isAgent(mUser)) {
            mPopupItemList.add(R.string.device_state_attent);
        }
        mPopupItemList.add(R.string.device_state_other);


        mPopupWindowListView.setAdapter(popupAdapter);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(this, 130), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        }
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen row's string id to its filter code, for example the sleep row to
                // "4". It then relabels the "others" tab and requests page 1 and the counts.
                mPosition = position;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                int stateName = mPopupItemList.get(position);
                if (stateName == R.string.device_state_offline) {
                    mCondition = "3";
                } else if (stateName == R.string.device_state_sleep) {
                    mCondition = "4";
                } else if (stateName == R.string.device_state_alarm) {
                    mCondition = "10";
                } else if (stateName == R.string.device_state_attent) {
                    mCondition = "5";
                } else if (stateName == R.string.device_state_other) {
                    mCondition = "9";
                }
                mRbTypeOthers.setText(stateName);

                selectStateType();
                mPageIndex = 1;
                mDeviceListViewModel.getDeviceList(mPageIndex, mPageSize, mUser.UserId, mCondition, "", mAgentId)
                        .observe(DeviceListActivity.this, mDeviceListModelObserver);
                mDeviceListViewModel.getTerCount(mUser.UserId, mAgentId);
            }
        });
    }

    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads the shared mPopupItemList field, so it reflects the list built by the most
            // recent initPopupWindow call.
            return mPopupItemList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row every time and does not reuse convertView.
            TextView tv = (TextView) View.inflate(DeviceListActivity.this, R.layout.item_device_pop, null);
            Integer stateName = mPopupItemList.get(position);
            // Clamps a highlight index that is past the end. For example, 4 becomes 3 when the
            // non-agent list has only four rows.
            if (mPosition >= mPopupItemList.size()) {
                mPosition = mPopupItemList.size() - 1;
            }
            if (mPosition == position) {
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            if (mTerCountModel == null) {
                tv.setText(getString(stateName) + "(-)");
                return tv;
            }
            // Each state shows its count from the latest TerCountModel, for example "Sleep(7)"
            // from TerSleepCount. The "other" row uses TerUnUseCount.
            switch (stateName) {
                case R.string.device_state_offline:
                    tv.setText(getString(stateName) + "(" + mTerCountModel.TerOfflineCount + ")");
                    break;
                case R.string.device_state_sleep:
                    tv.setText(getString(stateName) + "(" + mTerCountModel.TerSleepCount + ")");
                    break;
                case R.string.device_state_alarm:
                    tv.setText(getString(stateName) + "(" + mTerCountModel.TerAlarmCount + ")");
                    break;
                case R.string.device_state_attent:
                    tv.setText(getString(stateName) + "(" + mTerCountModel.AttentionTerCount + ")");
                    break;
                case R.string.device_state_other:
                    tv.setText(getString(stateName) + "(" + mTerCountModel.TerUnUseCount + ")");
                    break;

            }

            return tv;
        }
    };

    public void show(View anchor, int xOff, int yOff) {
        // Nothing happens if the popup is already open. After it is shown, a 10 dp right margin is
        // applied when the list has FrameLayout params, and the adapter is notified so the
        // highlight and counts are current.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPopupWindowListView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, ScreenUtil.dip2px(this, 10), 0);
                mPopupWindowListView.setLayoutParams(layoutParams);
            }
            popupAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void finish() {
        // The result goes to the CC caller first: a success carrying the device under
        // "map_key_selected_device" when one was chosen, otherwise an error.
        super.finish();
        if (mDevice != null) {
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        } else {
            CC.sendCCResult(mCallId, CCResult.error(""));
        }
        // Stores this activity's own list and map references, along with the time, filter, total
        // and agent. subscribeUI compares these against the 35-second and same-filter rules on the
        // next open.
        ComponentDevice.sDeviceList = mDeviceList;
        ComponentDevice.sMenuMap = menuMap;
        ComponentDevice.sSaveTime = System.currentTimeMillis();
        ComponentDevice.sCondition = mCondition;
        ComponentDevice.sTotalSize = totalSize;
        ComponentDevice.sAgentName = mAgentName;
        ComponentDevice.sAgentId = mAgentId;
    }
}
