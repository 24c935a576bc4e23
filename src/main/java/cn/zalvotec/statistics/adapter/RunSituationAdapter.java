/*
 * Shows one row per device with a state icon, run, stop and offline durations, distance, average
 * speed and trip count, plus a line chart of six measured fields fetched separately for each row.
 * onBindViewHolder fills the texts synchronously, tags the row's chart with its model and calls
 * getGraphList. getGraphList requests the graph data off the main thread and hands the result back
 * on it to drawLineChart. The date set with SetDate and the date type given to the constructor
 * decide both the request parameters and the x-axis labels; date is read at bind time, so SetDate
 * affects only rows bound afterwards. All charts share the timeStr and titles fields of one
 * adapter.
 */
package cn.zalvotec.statistics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.StatisticGraphBean;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.StatisGraphListRequest;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;
import cn.zalvotec.statistics.ui.RunSituationFragment;
import cn.zalvotec.statistics.utils.linechart.CustomMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RunSituationAdapter extends RecyclerView.Adapter<RunSituationAdapter.ViewHolder> {
    private Context mContext;
    private List<RunningStatusModel> mRunningStatusModels;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set only through SetDate and passed with every bind; in MONTH mode drawLineChart also parses
     * its first six characters as year and month.
     */
    private String date;
    /**
     * Compared with RunSituationFragment.WEEK and MONTH; any other value is treated as the day
     * view in both getGraphList and drawLineChart.
     */
    private int mDateType;
    /**
     * Each family lists its states in the same order (move, stop, offline, unused), so the RS
     * switch uses one slot index for all of them.
     */
    private int[] mElectrombileIconIds = new int[]{R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    private int[] mCarIconIds = new int[]{R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    private int[] mTruckIconIds = new int[]{R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    private int[] mBusIconIds = new int[]{R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    private int[] mManIconIds = new int[]{R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    private int[] mOtherIconIds = new int[]{R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};

    public RunSituationAdapter(Context mContext, List<RunningStatusModel> runningStatusModels, int dateType) {
        this.mContext = mContext;
        this.mRunningStatusModels = runningStatusModels;
        this.mDateType = dateType;
    }

    @NonNull
    @Override
    public RunSituationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_item_run_situation, viewGroup, false);
        return new RunSituationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RunSituationAdapter.ViewHolder viewHolder, int i) {
        final RunningStatusModel item = mRunningStatusModels.get(i);
        //根据设备类型获取设备图标资源数组
        int[] iconRes;
        // Matching is case-sensitive; any Icon string not listed here falls back to the generic
        // icons.
        switch (item.Icon) {
            case "car":
            case "policecar":
            case "policeCarCD":
            case "machineshoptruck":
                iconRes = mCarIconIds;
                break;
            case "truck":
                iconRes = mTruckIconIds;
                break;
            case "bus":
                iconRes = mBusIconIds;
                break;
            case "motorcycle":
            case "electricbicycle":
            case "policemotorcycle":
                iconRes = mElectrombileIconIds;
                break;
            case "people":
            case "baby":
            case "oldman":
            case "youngpeople":
            case "card":
            case "police":
            case "thief":
            case "student":
                iconRes = mManIconIds;
                break;
            default:
                iconRes = mOtherIconIds;
                break;
        }
        //根据索引获取对应的设备在线状态图标
        int resId;
        // RS 2 and 4 share the stop slot and 3 is offline; anything outside 1 to 4 shows the
        // unused icon.
        switch (item.RS) {
            case 1: //行驶
                resId = iconRes[0];
                break;
            case 2:
            case 4:
                resId = iconRes[1];
                break;
            case 3:
                resId = iconRes[2];
                break;
            default: //未启用
                resId = iconRes[3];
                break;
        }
        viewHolder.iv_device_icon.setImageResource(resId);
        viewHolder.tv_device_name.setText(item.TN);
        // Each of the three durations goes through getTime, so all show as hours and minutes.
        viewHolder.tv_running.setText(getTime(item.TD));
        viewHolder.tv_stop.setText(getTime(item.SD));
        viewHolder.tv_offline.setText(getTime(item.OD));
        viewHolder.tv_distance.setText("" + NumberUtil.format(1, item.TM));
        viewHolder.tv_avg_speed.setText("" + NumberUtil.format(1, item.AS));
        viewHolder.tv_total_trips.setText(String.valueOf(item.TT));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports the device identifier II rather than the position, so the receiver
                    // gets the same value wherever the row sits in the list.
                    mOnItemClickListener.setOnItemClickListener(item.II);
                }
            }
        });
        // Each bind clears the chart and starts one request. Only a response for the item the chart
        // is still bound to, with Code 1 and a non-empty list, draws it.
        viewHolder.lc_run_situation.clear();
        // getGraphList compares this tag by identity, so only the exact model object bound here
        // passes; an equal but distinct model would not.
        viewHolder.lc_run_situation.setTag(item);
        getGraphList(viewHolder.lc_run_situation, item, date);
    }

    @SuppressLint("CheckResult")
    public void getGraphList(final LineChart lineChart, final RunningStatusModel item, String date) {
        // Maps the date type to the request Tag: WEEK sends "1", MONTH sends "2", and everything
        // else sends "0".
        String tag = mDateType == RunSituationFragment.WEEK ? String.valueOf(1) : mDateType == RunSituationFragment.MONTH ? String.valueOf(2) : String.valueOf(0);
        StatisGraphListRequest statisListRequest = new StatisGraphListRequest();
        statisListRequest.addParams("IMEI", String.valueOf(item.II));
        statisListRequest.addParams("Tag", tag);
        statisListRequest.addParams("Date", date);
        // This field order matches, index by index, the six series drawLineChart builds, the
        // titles array and the colors array.
        statisListRequest.addParams("Fields", "TM,SP,GSM,OV,CLT,ROL");

        // Work runs on the computation scheduler and results are observed on the main thread, so
        // the chart is only touched on the UI thread.
        statisListRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticGraphBean>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticGraphBean>> listBaseModel) throws Exception {
                        // Only Code 1 with at least one bean draws, and only while the chart still
                        // shows this item. Errors are only logged and leave the chart unchanged.
                        if (listBaseModel.Code == 1 && lineChart.getTag() == item) {
                            List<StatisticGraphBean> beans = listBaseModel.Data;
                            if (beans.size() > 0) {
                                drawLineChart(lineChart, beans);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the message is logged; the chart stays as cleared by
                        // onBindViewHolder.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Treats time as seconds, splits it into zero-padded hours and minutes and drops leftover
     * seconds; e.g. 3725 gives h 1 and m 2, so "01:02". Hours are not wrapped, so 90000 gives
     * "25:00".
     */
    private String getTime(int time) {
        int h = time / 3600;
        int m = (time - h * 3600) / 60;
        return (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m);
    }

    @Override
    public int getItemCount() {
        return mRunningStatusModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_device_icon;
        private final TextView tv_device_name;
        private final TextView tv_running;
        private final TextView tv_stop;
        private final TextView tv_offline;
        private final TextView tv_distance;
        private final TextView tv_avg_speed;
        private final TextView tv_total_trips;
        /**
         * Cleared and re-tagged on every bind; its tag holds the model whose graph response may
         * draw it.
         */
        private LineChart lc_run_situation;

        public ViewHolder(View itemView) {
            super(itemView);
            this.iv_device_icon = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            this.tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
            this.tv_running = (TextView) itemView.findViewById(R.id.tv_running);
            this.tv_stop = (TextView) itemView.findViewById(R.id.tv_stop);
            this.tv_offline = (TextView) itemView.findViewById(R.id.tv_offline);
            this.tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            this.tv_avg_speed = (TextView) itemView.findViewById(R.id.tv_avg_speed);
            this.tv_total_trips = (TextView) itemView.findViewById(R.id.tv_total_trips);
            this.lc_run_situation = (LineChart) itemView.findViewById(R.id.lc_run_situation);
        }
    }

    public interface OnItemClickListener {

        /**
         * Receives the device identifier II of the tapped row.
         */
        void setOnItemClickListener(long imei);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void SetDate(String date) {
        this.date = date;
    }


    /**
     * Shared by every chart this adapter draws and by each chart's value formatter and marker;
     * each drawLineChart call clears and refills it, so all charts read the labels of the most
     * recent draw.
     */
    private final ArrayList<String> timeStr = new ArrayList<>();
    /**
     * Filled once on the first draw from string resources, in the same field order as the request.
     */
    private final String[] titles = new String[6];
    /**
     * Entry idx colors series idx, following the Fields order TM, SP, GSM, OV, CLT, ROL.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#1f7efb"), //TM
            Color.parseColor("#7dc91f"), //SP
            Color.parseColor("#fc7320"), //GSM
            Color.parseColor("#895be8"), //OV
            Color.parseColor("#f62929"), //CLT
            Color.parseColor("#ffdb00")}; //ROL

    /**
     * Turns the beans into six series, one per field, with bean index i drawn at x value i. It
     * also sets up labels, axes, legend, zoom and marker before handing the data to the chart.
     */
    private void drawLineChart(LineChart lineChart, List<StatisticGraphBean> beans) {
        //第一步:增加数据
        timeStr.clear();
        //按照字段顺序,设置各曲线的名字
        if (titles[0] == null) {
            titles[0] = mContext.getString(R.string.statistics_title_distance);
            titles[1] = mContext.getString(R.string.statistics_title_speed);
            titles[2] = mContext.getString(R.string.statistics_title_gsmrate);
            titles[3] = mContext.getString(R.string.statistics_title_outvoltage);
            titles[4] = mContext.getString(R.string.statistics_title_coolanttemp);
            titles[5] = mContext.getString(R.string.statistics_title_remainoil);
        }

        //根据当前类型构造一副横坐标中文字
        if (mDateType == RunSituationFragment.MONTH) {
            //date以yyyyMM开头
            String yearStr = date.substring(0, 4);
            String monthStr = date.substring(4, 6);
            int year = Integer.valueOf(yearStr);
            int month = Integer.valueOf(monthStr);
            // One label per day of the month; a 30-day month gives labels "1" to "30" at x values
            // 0 to 29.
            int day = TimeUtil.getMonthDays(year, month);
            for (int i = 1; i <= day; i++) {
                timeStr.add(String.valueOf(i));
            }
        } else if (mDateType == RunSituationFragment.WEEK) {
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_sunday)); //日
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_monday)); //一
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_tuesday)); //二
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_wednesday)); //三
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_thurday)); //四
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_friday)); //五
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_saturday)); //六
        } else {
            // 96 quarter-hour slots; e.g. i 37 gives hour 37 / 4 = 9 and 37 % 4 = 1, so the label
            // is "9:15".
            for (int i = 0; i < 96; i++) {
                String endStr = "";
                switch (i % 4) {
                    case 0:
                        endStr = ":00";
                        break;
                    case 1:
                        endStr = ":15";
                        break;
                    case 2:
                        endStr = ":30";
                        break;
                    case 3:
                        endStr = ":45";
                        break;
                }
                timeStr.add((i / 4) + endStr); //小时
            }
        }

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });

        lineChart.setDrawGridBackground(false);
        // no description text
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawBorders(false);
        // 隐藏左右两侧数据描述信息
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        // Both axes are hidden but floored at zero, so every series is scaled from zero rather
        // than from its own minimum.
        lineChart.getAxisLeft().setAxisMinimum(0);
        lineChart.getAxisRight().setAxisMinimum(0);
        //x轴描述信息
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        //  修改标题位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //  修改间隔
        xAxis.setGranularity(1f);
        // 95 for the day view, 6 for the week view, and days minus one for the month view.
        xAxis.setAxisMaximum(timeStr.size() - 1);  //防止出现自动补齐空数据的标签，必须显示在数组长度内
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values at or past the label count give an empty label; the int cast truncates,
                // so 2.7 reads label 2.
                if (value >= timeStr.size() || timeStr.get((int) value) == null) {
                    return "";
                }
                return timeStr.get((int) value);
            }
        });
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false); //不可在Y轴方向缩放
        //不能超出x轴的范围比例缩放
        lineChart.getViewPortHandler().setMinMaxScaleX(1, 20);

        Legend l = lineChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        //当折线较多时，图例显示不下就会不完整，设置自动换行居中显示
        l.setWordWrapEnabled(true);

        // Clears the chart's touch tracking state before the new data is set.
        lineChart.resetTracking();
        //add data
        List<List<Float>> datas = new ArrayList<>();
        // Transposes beans into series: row 0 creates the six lists and later rows append to them,
        // so with three beans each of the six lists holds three values in bean order.
        for (int row = 0; row < beans.size(); row++) {
            StatisticGraphBean bean = beans.get(row);
            for (int folu = 0; folu < 6; folu++) {
                List<Float> rowData;
                if (row == 0) {
                    rowData = new ArrayList<>();
                    datas.add(rowData);
                } else {
                    rowData = datas.get(folu);
                }
                float val = 0;
                switch (folu) {
                    case 0:
                        val = (float) bean.TM;
                        break;
                    case 1:
                        val = (float) bean.SP;
                        break;
                    case 2:
                        val = bean.GSM;
                        break;
                    case 3:
                        val = (float) bean.OV;
                        break;
                    case 4:
                        val = bean.CLT;
                        break;
                    case 5:
                        val = (float) bean.ROL;
                        break;
                }
                rowData.add(val);
            }
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int idx = 0; idx < datas.size(); idx++) {
            ArrayList<Entry> values = new ArrayList<>();
            List<Float> dataFolu = datas.get(idx);
            // The x value is the bean's position in the list, which the formatter maps to timeStr
            // at the same index; e.g. the fifth bean is drawn at x 4 under timeStr.get(4).
            for (int idx1 = 0; idx1 < dataFolu.size(); idx1++) {
                float val = dataFolu.get(idx1);
                values.add(new Entry(idx1, val));
            }
            LineDataSet dataSet = new LineDataSet(values, titles[idx]);
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            // Distance is bound to the left axis and the other five fields to the right one, so
            // distance and the rest are scaled on separate axes.
            switch (idx) {
                case 0: //距离
                    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    break;
                case 1: //速度
                case 2: //GSM
                case 3: //电压
                case 4: //温度
                case 5: //油位
                    dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    break;
            }
            int color = colors[idx];
            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            dataSets.add(dataSet);
        }
        //setup view marker
        CustomMarkerView mv = new CustomMarkerView(mContext, dataSets, colors, timeStr);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

        LineData data = new LineData(dataSets);
        lineChart.setData(data);

        // Redraws the chart with the data and settings applied above.
        lineChart.invalidate();
    }
}
