/*
 * Shows one device's recordings and command statuses fetched from the record service, plays a
 * recording when its bubble is tapped, and deletes the checked records in delete mode. The device
 * arrives as a Parcelable extra. Every server call goes through request(), which adds the device's
 * II as TerId, shows the loading dialog until the call ends and hands the JSON string to a
 * per-call Consumer on the main thread. Delete mode and the playing record id are static fields,
 * so each change is followed by notifyDataSetChanged, and onDestroy resets both so they do not
 * outlive the screen.
 */
package cn.zalvotec.record.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.record.R;
import cn.zalvotec.record.adapter.RecordAdapter;
import cn.zalvotec.record.data.local.Record;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备的录音和指令状态列表：点录音气泡播放，删除模式下勾选记录后在服务器上删除
 */
public class RecordActivity extends BaseActivity {

    /** 删除模式：列表显示勾选框 */
    public static boolean isDeleteClick = false;

    private Device mDevice;
    private RecordAdapter mAdapter;
    private TextView mTvDelete;
    private View mBtnDelete;
    /**
     * One player is reused for every recording; play() resets it before each new source and
     * onDestroy releases it.
     */
    private MediaPlayer mPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // The device extra is required: its TN becomes the title and its II is sent with every
        // request.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice.TN);
        mTvDelete = findViewById(R.id.tv_clear_msg);
        mTvDelete.setVisibility(View.VISIBLE);
        mBtnDelete = findViewById(R.id.btn_record_delete);
        mAdapter = new RecordAdapter(this);
        mAdapter.setOnPlayAudioClickListener(new RecordAdapter.OnPlayAudioClickListener() {
            @Override
            public void OnPlayAudioClick(Record entity) {
                play(entity);
            }
        });
        ((ListView) findViewById(R.id.lv_record)).setAdapter(mAdapter);
        // prepareAsync in play() does not start playback itself; playback starts only once
        // preparation finishes here.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // 播放完或出错（无 OnErrorListener 时也回调这里）都停止动画
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        addListener(R.id.rl_return, R.id.tv_clear_msg, R.id.btn_record_delete);
        // Starts outside delete mode, which also empties any leftover selection before the first
        // load.
        setDeleteMode(false);
        loadRecords();
    }

    /**
     * Every toggle empties the adapter's checked list, so entering or leaving delete mode carries
     * no old selection over.
     */
    private void setDeleteMode(boolean delete) {
        isDeleteClick = delete;
        mAdapter.deleteRecordList.clear();
        mTvDelete.setText(delete ? R.string.record_cancel : R.string.record_delete);
        mBtnDelete.setVisibility(delete ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void loadRecords() {
        request("7.1 获取设备录音列表", "RecordService/v1.0/Record/GetRecordList", null, new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                BaseModel<List<Record>> model = new Gson().fromJson(s, new TypeToken<BaseModel<List<Record>>>() {
                }.getType());
                // Code 1 means success; a null Data is replaced by an empty list so the adapter
                // always gets a list.
                if (model.Code == 1) {
                    mAdapter.setData(model.Data != null ? model.Data : new ArrayList<Record>());
                } else {
                    ToastHelper.showToastCenter(model.Message);
                }
            }
        });
    }

    private void deleteRecords() {
        // With nothing checked no request is sent and delete mode stays on.
        if (mAdapter.deleteRecordList.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Record record : mAdapter.deleteRecordList) {
            // Ids are sent as one comma-joined string, e.g. FileIds 12 and 15 become "12,15".
            ids.add(record.FileId + "");
        }
        request("7.2 删除设备录音", "RecordService/v1.0/Record/DeleteRecord", TextUtils.join(",", ids), new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                BaseModel model = new Gson().fromJson(s, BaseModel.class);
                if (model.Code == 1) {
                    // On success delete mode is turned off and the list is reloaded from the
                    // server rather than trimmed locally.
                    setDeleteMode(false);
                    loadRecords();
                } else {
                    ToastHelper.showToastCenter(model.Message);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void request(final String describe, final String url, String fileIds, Consumer<String> onResult) {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return describe;
            }

            @Override
            public String getUrl() {
                return url;
            }
        };
        // TerId goes with every request; FileIds only when ids are passed, so the list request
        // sends TerId alone.
        request.addParams("TerId", mDevice.II + "");
        if (fileIds != null) {
            request.addParams("FileIds", fileIds);
        }
        // The dialog is dismissed in doFinally, so it closes after success and error alike.
        mLoadingDialog.show();
        // The request runs off the main thread and results arrive on the main thread, where the
        // Consumers touch views; errors are only logged, so a failed call shows no message.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        mLoadingDialog.dismiss();
                    }
                })
                .subscribe(onResult, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    /** 用系统播放器播放录音地址，播放中的一条显示动画 */
    private void play(Record record) {
        // reset() returns the player to idle so a new source can be set even while another
        // recording is preparing or playing.
        mPlayer.reset();
        // The tapped record is marked as playing and read before loading, so the list redraws at
        // once.
        RecordAdapter.isPlayingFileId = record.FileId;
        record.isRead = true;
        mAdapter.notifyDataSetChanged();
        try {
            mPlayer.setDataSource(record.FileUrl);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("播放录音失败:" + e.getMessage());
            stopPlaying();
        }
    }

    private void stopPlaying() {
        // Setting the id to 0 and redrawing takes the playing mark off the list.
        RecordAdapter.isPlayingFileId = 0;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_clear_msg) {
            // The same text button turns delete mode on and off.
            setDeleteMode(!isDeleteClick);
        } else if (v.getId() == R.id.btn_record_delete) {
            deleteRecords();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and the static state reset before the screen goes, so the next
        // RecordActivity starts from a clean state.
        mPlayer.release();
        RecordAdapter.isPlayingFileId = 0;
        isDeleteClick = false;
        super.onDestroy();
    }
}
