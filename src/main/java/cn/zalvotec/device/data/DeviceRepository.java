/*
 * Builds TerRequest queries for the device service and pushes each parsed reply into a LiveData
 * that lives as long as the repository. Each public query fills in its parameters and hands the
 * request to load. load runs the request on the io scheduler, switches back to the main thread and
 * sets the value there; failures are only logged, so observers get no new value. Because each call
 * returns the same LiveData, overlapping requests overwrite one another in whatever order their
 * replies arrive.
 */
package cn.zalvotec.device.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.TerRequest;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.data.remote.model.TerCountModel;

import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 设备列表、状态数目和代理商的查询。每个查询每次都返回同一个 LiveData，须在主线程调用；
 * 加载标志只跟随设备列表的请求。
 */
public class DeviceRepository {
    /**
     * There is one holder per query type, shared by all calls. Observers attached after repeated
     * calls all land on the same object.
     */
    private final MutableLiveData<DeviceListModel> mDeviceList = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<TerCountModel>> mTerCount = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<List<AgentModel>>> mAgentList = new MutableLiveData<>();
    /**
     * True from the moment getDeviceList sends until its reply or error arrives. getTerCount and
     * getAgentList never change it.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    /**
     * @param condition 状态：0 全部，1 运动，2 静止，3 离线，4 休眠，10 报警，9 其他，5 关注
     * @param name      设备名称中包含的文字，空为不限
     * @param agentId   代理商账号按这个代理商查询
     */
    public LiveData<DeviceListModel> getDeviceList(int pageIndex, int pageSize, int userId, String condition,
                                                   String name, String agentId) {
        TerRequest<DeviceListModel> request = new TerRequest<>("GetTerList", DeviceListModel.class);
        request.addParams("PageIndex", String.valueOf(pageIndex));
        request.addParams("PageSize", String.valueOf(pageSize));
        request.addParams("UserId", String.valueOf(userId));
        request.addParams("Condition", condition);
        request.addParams("TerName", name);
        request.addParams("AgentId", agentId);
        // setValue must run on the main thread. The flag is set before load starts, so it is
        // already true when the reply clears it.
        isLoading.setValue(true);
        load(request, mDeviceList, true);
        return mDeviceList;
    }

    public LiveData<BaseModel<TerCountModel>> getTerCount(int userId, String agentId) {
        // A TypeToken subclass keeps the generic argument, so Gson can build a TerCountModel
        // inside BaseModel. A plain class literal would lose that argument.
        TerRequest<BaseModel<TerCountModel>> request = new TerRequest<>("GetTerCount",
                new TypeToken<BaseModel<TerCountModel>>() {
                }.getType());
        request.addParams("UserId", String.valueOf(userId));
        request.addParams("AgentId", agentId);
        load(request, mTerCount, false);
        return mTerCount;
    }

    /** 代理商自己和它的下级代理商 */
    public LiveData<BaseModel<List<AgentModel>>> getAgentList(int userId, int agentId) {
        TerRequest<BaseModel<List<AgentModel>>> request = new TerRequest<>("GetAgentList",
                new TypeToken<BaseModel<List<AgentModel>>>() {
                }.getType());
        request.addParams("UserId", String.valueOf(userId));
        // agentId is an int here but a String in the other two queries; either way it goes out as
        // a string.
        request.addParams("AgentId", String.valueOf(agentId));
        load(request, mAgentList, false);
        return mAgentList;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    /**
     * The returned Disposable is not kept. Each request therefore runs to its end and sets its
     * LiveData whether or not anyone still observes it.
     */
    @SuppressLint("CheckResult")
    private <T> void load(TerRequest<T> request, final MutableLiveData<T> data, final boolean loading) {
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T model) throws Exception {
                        // The flag is cleared before the model is published, so a data observer
                        // already finds loading false.
                        if (loading) isLoading.setValue(false);
                        data.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the flag is still cleared, so a spinner tied to it stops, but
                        // the data keeps its previous value.
                        if (loading) isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
}
