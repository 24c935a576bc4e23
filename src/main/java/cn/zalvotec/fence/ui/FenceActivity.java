/*
 * Loads a device's fence, lets the user change its radius and saves it. onCreate reads the device
 * from the intent and fetches its fence. showFence builds mFenceBean, the working copy shared by
 * the map fragment, the seek bar and the save request. Each seek bar move rewrites the radius and
 * pushes the bean to the map through CC. A successful save is kept in mSavedFence and finishes the
 * screen, and onDestroy then sends it on to the main map.
 */
package cn.zalvotec.fence.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.base.bean.MRegionModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.fence.R;
import cn.zalvotec.fence.data.FenceRepository;
import cn.zalvotec.map.ui.FenceFragment;

import com.billy.cc.core.component.CC;

import io.reactivex.functions.Consumer;

/**
 * 设备的围栏：地图上的圆（FenceFragment），移动地图移动圆心，滑块改半径，保存为设备的围栏。
 * 设备还没有围栏时以设备的位置为圆心、DEFAULT_RADIUS 米为半径。
 */
public class FenceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Seek bar progress p stands for a radius of MIN_RADIUS + p, so progress 0 gives 100 and
     * progress 400 gives 500.
     */
    private static final int MIN_RADIUS = 100;
    private static final int DEFAULT_RADIUS = 500;

    private final FenceRepository mRepository = new FenceRepository();
    private Device mDevice;
    /**
     * Null until showFence runs, and onClick skips saving while it is null.
     */
    private FenceBean mFenceBean;
    /** 保存成功后服务器返回的围栏 */
    private FenceBean mSavedFence;
    private TextView mTvRadius;

    /** 读取或保存失败时提示服务器的说明 */
    private final Consumer<Throwable> mOnError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            // Shared by the load and the save, so it closes whichever dialog was shown.
            mLoadingDialog.dismiss();
            ToastHelper.showToast(throwable.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice.TN);
        mTvRadius = findViewById(R.id.tv_fence_radius);
        addListener(R.id.rl_return, R.id.btn_fence_save);
        mLoadingDialog.show();
        mRepository.getFence(mDevice.II).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<FenceBean>>() {
            @Override
            public void accept(BaseModel<FenceBean> model) {
                mLoadingDialog.dismiss();
                // Only code 1 counts as success. Any other code shows the server's message and
                // leaves mFenceBean null, so Save then does nothing.
                if (model.Code != 1) {
                    ToastHelper.showToast(model.Message);
                } else if (!isDestroyed()) {
                    showFence(model.Data);
                }
            }
        }, mOnError);
    }

    /**
     * The new bean keeps the loaded FenceId and copies the centre and radius from the reply's
     * MRegionS into MRegion, the field that saveFence sends. With no fence, FenceId keeps its
     * default and the circle is built from the device's LO, LA with DEFAULT_RADIUS. The fragment,
     * the seek bar and the radius label are then set up from this bean.
     */
    private void showFence(FenceBean fence) {
        mFenceBean = new FenceBean();
        mFenceBean.MRegion = new MRegionModel();
        if (fence != null) {
            mFenceBean.FenceId = fence.FenceId;
            mFenceBean.MRegion.Center = fence.MRegionS.Center;
            mFenceBean.MRegion.SR = fence.MRegionS.SR;
        } else {
            mFenceBean.MRegion.Center = new double[]{mDevice.LO, mDevice.LA};
            mFenceBean.MRegion.SR = DEFAULT_RADIUS;
        }
        FenceFragment fragment = new FenceFragment();
        fragment.setData(mFenceBean);
        // commitAllowingStateLoss lets this run from a reply that lands after state was saved, at
        // the cost of that commit not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fence_map, fragment).commitAllowingStateLoss();
        SeekBar seekBar = findViewById(R.id.sb_fence_radius);
        // Progress is set before the listener is attached, so this first value does not reach
        // onProgressChanged or the map. A radius of 500 puts the bar at 400.
        seekBar.setProgress(mFenceBean.MRegion.SR - MIN_RADIUS);
        seekBar.setOnSeekBarChangeListener(this);
        mTvRadius.setText(getString(R.string.fence_radius, mFenceBean.MRegion.SR));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reverses the mapping in showFence: progress 0 gives MIN_RADIUS and progress 400 gives
        // 500. fromUser is not checked, so programmatic changes are handled the same way as drags.
        mFenceBean.MRegion.SR = MIN_RADIUS + progress;
        mTvRadius.setText(getString(R.string.fence_radius, mFenceBean.MRegion.SR));
        // The whole bean is sent, so the map redraws from the same object with the new radius.
        CC.obtainBuilder("component_dynamic_fence_map").setActionName("dynamic_fence_map_refresh_progress")
                .addParam("fence_key_device_fence_digital", mFenceBean).build().call();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 保存后把新围栏交给总览地图（此时它已回到前台并注册了动态组件）：清掉旧围栏、换用新围栏并重启轮询；
     * 从守护页打开时没有总览地图，这次调用没有组件接收
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSavedFence is set only by a successful save, so leaving through the back control sends
        // nothing.
        if (mSavedFence != null) {
            // A new Device built from the IMEI carries the saved fence, in the same shape
            // ComponentFence returns for a fence query.
            Device device = new Device(mDevice.II);
            device.deviceFence = mSavedFence;
            CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_restart_loop")
                    .addParam("map_key_selected_device", device).build().call();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.btn_fence_save && mFenceBean != null) {
            mLoadingDialog.show();
            mRepository.saveFence(mDevice.II, mFenceBean).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<FenceBean>>() {
                @Override
                public void accept(BaseModel<FenceBean> model) {
                    mLoadingDialog.dismiss();
                    // Success finishes the screen. On failure the screen stays open with the edits
                    // kept, so the user can try again.
                    ToastHelper.showToast(model.Code == 1 ? getString(R.string.fence_saved) : model.Message);
                    if (model.Code == 1) {
                        mSavedFence = model.Data;
                        finish();
                    }
                }
            }, mOnError);
        }
    }
}
