/*
 * Binds each SignStatusModel to a card that shows device name, IMEI, wear state, battery, the
 * latest vital values and a line chart of the reading history. onBindViewHolder fills the text
 * views and colours each vital as normal or alarm against fixed thresholds. When Data holds more
 * than one reading, it calls drawLineChart. drawLineChart turns each reading's UTC timestamp into
 * an HH:mm label, shifts each vital by a fixed offset so all six lines share one 0–175 axis, and
 * hands the same sets, colors and labels to a CustomSignMarkerView. The titles field, the colors
 * array and the switch in drawLineChart must keep the same index order.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.SignStatusModel;
import cn.zalvotec.statistics.utils.linechart.CustomSignMarkerView;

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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignSituationAdapter extends RecyclerView.Adapter<SignSituationAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount reads its size on each call, so changes to this list show
     * after the adapter is notified.
     */
    private List<SignStatusModel> signStatusModelList;
    private Context mContext;
    /**
     * Legend labels, filled once by the first drawLineChart call and shared by every row; entry j
     * names data set j.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * One colour per data set, indexed by the same j as titles and the switch in drawLineChart;
     * the whole array is also passed to the marker view.
     */
    private final int[] colors = new int[]{
            Color.parseColor("#7DC91F"), // hr
            Color.parseColor("#91BFFE"), // sbp
            Color.parseColor("#337BFF"), // dbp
            Color.parseColor("#FE5EF9"), // oxy
            Color.parseColor("#A531FF"), // tp
            Color.parseColor("#05D2C9")  // rr
    };

    public SignSituationAdapter(Context mContext, List<SignStatusModel> signStatusModelList) {
        this.mContext = mContext;
        this.signStatusModelList = signStatusModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.map_item_sign_situation, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SignStatusModel signStatusModel = signStatusModelList.get(position);
        holder.tv_device_name.setText(signStatusModel.FullName);
        // An IMEI of 0 is shown as "--".
        holder.tv_device_imei.setText("IMEI:" + (signStatusModel.IMEI == 0 ? "--" : signStatusModel.IMEI));
        // RS 3 overrides the wear status; in the other branch, WearStatus values other than 0, 1
        // or 2 set no state text.
        if (signStatusModel.RS == 3) {
            holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Offline");
        } else {
            if (signStatusModel.WearStatus == 0) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Take off");
            }
            if (signStatusModel.WearStatus == 1) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Wear");
            }
            if (signStatusModel.WearStatus == 2) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Charging");
            }
        }
        holder.tv_device_battery.setText(mContext.getString(R.string.statistics_sign_power) + (signStatusModel.PowerRate) + "%");

        int oxyColor;
        // BO 0 means no reading: it shows "--" in the normal colour. Otherwise anything below 95
        // is an alarm, e.g. 93 is an alarm and 97 is normal.
        if (signStatusModel.BO == 0 || signStatusModel.BO >= 95) {
            oxyColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            oxyColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_bo.setText(signStatusModel.BO == 0 ? "--" : String.valueOf((int) signStatusModel.BO));
        holder.tv_bo.setTextColor(oxyColor);

        int bpTextColor;
        // "0/0" means no reading, so like an empty BP it keeps the normal colour.
        if (!TextUtils.isEmpty(signStatusModel.BP) && !"0/0".equals(signStatusModel.BP)) {
            // Expects "systolic/diastolic" with integer parts. For example, "120/80" is normal,
            // "150/90" is an alarm because 150 > 140, and "110/55" is an alarm because 55 < 60.
            String[] bp = signStatusModel.BP.split("/");
            int sbp = Integer.valueOf(bp[0]);
            int dbp = Integer.valueOf(bp[1]);
            if (sbp <= 140 && dbp >= 60) {
                bpTextColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
            } else {
                bpTextColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
            }
        } else {
            bpTextColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        }

        // Only null or "0/0" become "--"; an empty string passes the colour check above as normal
        // and is shown as it is.
        holder.tv_bp.setText(signStatusModel.BP == null || "0/0".equals(signStatusModel.BP) ? "--" : signStatusModel.BP);
        holder.tv_bp.setTextColor(bpTextColor);
        int tpTextColor;
        // The cut-off is 37.3: 37.2 is normal and 37.3 is an alarm. 0 is below the cut-off, so the
        // "--" placeholder keeps the normal colour.
        if (signStatusModel.BT < 37.3) {
            tpTextColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            tpTextColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_bt.setText(signStatusModel.BT == 0 ? "--" : String.valueOf(signStatusModel.BT));
        holder.tv_bt.setTextColor(tpTextColor);
        int bpmTextColor;
        // Both bounds are exclusive: 61 to 99 is normal, while 60 and 100 are alarms. 0 is treated
        // as no reading.
        if (signStatusModel.HR == 0 || (signStatusModel.HR > 60 && signStatusModel.HR < 100)) {
            bpmTextColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            bpmTextColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_hr.setText(signStatusModel.HR == 0 ? "--" : String.valueOf((int) signStatusModel.HR));
        holder.tv_hr.setTextColor(bpmTextColor);

        int cpmTextColor;
        // Both bounds are inclusive: 12 and 24 are normal, 11 and 25 are alarms.
        if (signStatusModel.RR == 0 || (signStatusModel.RR >= 12 && signStatusModel.RR <= 24)) {
            cpmTextColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            cpmTextColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_rr.setText(signStatusModel.RR == 0 ? "--" : String.valueOf((int) signStatusModel.RR));
        holder.tv_rr.setTextColor(cpmTextColor);

        // Cough count has no threshold, so it is always drawn in the normal colour.
        holder.tv_co.setText(signStatusModel.CO == 0 ? "--" : String.valueOf(signStatusModel.CO));
        holder.tv_co.setTextColor(ContextCompat.getColor(mContext, R.color.text_sign_color));


        // The last element of Data is treated as the latest reading. Its DT has 'T' replaced by a
        // space and is cut to 19 characters to match "yyyy-MM-dd HH:mm:ss". TimeZoneUtil converts
        // it from UTC, and it is then reformatted without seconds. A DT shorter than 19 characters
        // makes substring throw.
        if (signStatusModel.Data != null && signStatusModel.Data.size() > 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                holder.tv_device_time.setText(sdf2.format(sdf.parse(TimeZoneUtil.GetGMTStrFromUTCStr(signStatusModel.Data.get(signStatusModel.Data.size() - 1).DT.replace("T", " ").substring(0, 19), ""))));
                // A line needs at least two points, so a single reading shows the no-data text
                // instead. clear() removes the data a recycled holder's chart may still carry.
                if (signStatusModel.Data.size() > 1) {
                    drawLineChart(holder.lc_sign_situation, signStatusModel.Data);
                } else {
                    holder.lc_sign_situation.clear();
                    holder.lc_sign_situation.setNoDataText(mContext.getString(R.string.text_no_data));
                    holder.lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.main_graw));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            holder.tv_device_time.setText("--");
            holder.lc_sign_situation.clear();
            holder.lc_sign_situation.setNoDataText(mContext.getString(R.string.text_no_data));
            holder.lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.main_graw));
        }
    }

    /**
     * 绘制图表
     *
     * @param lineChart 图表
     * @param dataList  数据
     */
    private void drawLineChart(final LineChart lineChart, List<SignStatusModel.SignModel> dataList) {
        // One x-axis label per reading index; captured by the axis formatter and handed to the
        // marker view.
        final ArrayList<String> timeStr = new ArrayList<>();
        // Drops any data left from a previous row bound to this recycled chart.
        lineChart.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        // titles is an adapter field, so this runs only on the first chart drawn and later rows
        // reuse the six labels.
        if (titles.size() == 0) {
            titles.add(mContext.getString(R.string.shouhu_sign_text_bpm)); // BPM
            titles.add(mContext.getString(R.string.shouhu_sign_text_sbp)); // SBP
            titles.add(mContext.getString(R.string.shouhu_sign_text_dbp)); // DBP
            titles.add(mContext.getString(R.string.shouhu_sign_text_oxy)); // O2
            titles.add(mContext.getString(R.string.shouhu_sign_text_tp)); // TP
            titles.add(mContext.getString(R.string.shouhu_sign_text_cpm)); // RR
        }

        // Declared outside the loop so that a timestamp that fails to parse reuses the previous
        // label. timeStr therefore always gets one label per reading, which keeps label indexes
        // aligned with entry x-values.
        String axisStr = "";
        for (int i = 0; i < dataList.size(); i++) {
            try {
                axisStr = sdf2.format(sdf.parse(TimeZoneUtil.GetGMTStrFromUTCStr(dataList.get(i).DT.replace("T", " ").substring(0, 19), "")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeStr.add(axisStr);
        }

        // The callbacks are empty, so selecting a point triggers nothing beyond the chart's own
        // highlight and marker.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.getAxisRight().setEnabled(false);

        // X轴样式
        XAxis xAxis = lineChart.getXAxis();
        // 显示位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are placed on whole x-values only, which match the timeStr indexes.
        xAxis.setGranularity(1f);
        // 不绘制格网线
        xAxis.setDrawGridLines(false);
        // 将X轴自身画出来
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(11);
        xAxis.setTextColor(0xFF666666);
        // 坐标线
        xAxis.setAxisLineWidth(0.5f);
        // Maps an x-value to timeStr by truncating it to an index; values at or past the list size
        // give an empty label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value >= timeStr.size() || timeStr.get((int) value) == null) {
                    return "";
                }
                return timeStr.get((int) value);
            }
        });

        // 左侧Y轴
        YAxis axisLeft = lineChart.getAxisLeft();
        // The axis is hidden, but its fixed 0–175 range below still sets the scale that the
        // per-vital offsets are chosen for.
        axisLeft.setDrawLabels(false);
        axisLeft.setEnabled(false);
        // 字体大小
        axisLeft.setTextSize(11);
        // 字体颜色
        axisLeft.setTextColor(0xFF666666);
        // 网格线绘制为虚线
        axisLeft.enableGridDashedLine(10f, 10f, 0f);
        // 不绘制零位置线
        axisLeft.setDrawZeroLine(false);
        // 坐标线
        axisLeft.setAxisLineWidth(0.5f);
        axisLeft.setGranularity(1f);
        // Forces exactly 8 evenly spaced labels between the axis minimum and maximum.
        axisLeft.setLabelCount(8, true);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(175);


        // Chart样式
        // 支持触摸手势
        lineChart.setTouchEnabled(true);
        // 拖动
        lineChart.setDragEnabled(true);
        // 缩放
        lineChart.setScaleEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false);
        // Horizontal zoom is limited to between 1x and 20x; vertical scaling is turned off above,
        // so only the time axis zooms.
        lineChart.getViewPortHandler().setMinMaxScaleX(1, 20);


        // Legend
        // 图例
        Legend legend = lineChart.getLegend();
        // 图例顶部
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        // 图例水平
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        // 图例样式圆圈
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        legend.setEnabled(true);

        // Clears any previous touch or highlight state before new data is set.
        lineChart.resetTracking();

        // Holds six lists, one per vital. They are created while reading 0 is processed and
        // appended to for later readings, so each ends with dataList.size() values.
        List<List<Float>> dataValues = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            SignStatusModel.SignModel signModel = dataList.get(i);
            float sbp;
            float dbp;
            // An empty BP plots as 0 before the offset, so its points land at -30 and -10, below
            // the axis minimum.
            if (!TextUtils.isEmpty(signModel.BP)) {
                String[] bloodPressureSplit = signModel.BP.split("/");
                sbp = Float.valueOf(bloodPressureSplit[0]);
                dbp = Float.valueOf(bloodPressureSplit[1]);
            } else {
                dbp = 0;
                sbp = 0;
            }
            for (int j = 0; j < 6; j++) {
                List<Float> floatList = null;
                if (i == 0) {
                    floatList = new ArrayList<>();
                    dataValues.add(floatList);
                } else {
                    floatList = dataValues.get(j);
                }
                float data = 0f;
                switch (j) {
                    // Fixed offsets spread the lines over the shared axis. For example, HR 72 →
                    // 122, SBP 120 → 90, DBP 80 → 70, BO 98 → 48, BT 36.5 → 28.5, and RR 18 stays
                    // 18. The chart therefore shows shifted values, not raw readings.
                    case 0: // hr
                        data = (float) signModel.HR + 50;
                        break;
                    case 1: // sbp
                        data = sbp - 30;
                        break;
                    case 2: // dbp
                        data = dbp - 10;
                        break;
                    case 3: // oxy
                        data = (float) signModel.BO - 50;
                        break;
                    case 4: // tp
                        // The temperature is shifted down by 8 through BigDecimal and then
                        // narrowed back to float.
                        data = (float) (new BigDecimal(signModel.BT).subtract(new BigDecimal(8))).doubleValue();
                        break;
                    case 5: // rr
                        data = (float) signModel.RR;
                        break;
                    default:
                        break;
                }
                floatList.add(data);
            }
        }

        ArrayList<ILineDataSet> sets = new ArrayList<>();
        for (int j = 0; j < dataValues.size(); j++) {
            ArrayList<Entry> values = new ArrayList<>();
            for (int k = 0; k < dataValues.get(j).size(); k++) {
                float val = dataValues.get(j).get(k);
                // The x-value is the reading index k, the same index the formatter and the marker
                // use into timeStr.
                Entry entry = new Entry(k, val);
                values.add(entry);
            }

            // Relies on titles holding six entries in the same order as the switch cases above.
            LineDataSet set = new LineDataSet(values, titles.get(j));
            // 线宽
            set.setLineWidth(2f);
            // 默认不显示点
            set.setDrawCircles(false);
            // 线的点上的值
            set.setDrawValues(false);
            // 曲线模式
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            // 选中的时候，显示竖线
            set.setDrawVerticalHighlightIndicator(true);
            // 竖线颜色
            set.setHighLightColor(0xFF51CECF);
            // The circle colour only matters if circles are drawn; they are disabled above.
            int color = colors[j];
            set.setColor(color);
            set.setCircleColor(color);

            sets.add(set);
        }

        // The marker gets the shifted data sets, the colour array and the time labels built in
        // this call.
        CustomSignMarkerView mv = new CustomSignMarkerView(mContext, sets, colors, timeStr);
        mv.setChartView(lineChart);
        // 设置traker
        lineChart.setMarker(mv);

        // drawing data
        lineChart.setData(new LineData(sets));
        // Forces a redraw, since setData alone does not refresh the view.
        lineChart.invalidate();

    }

    @Override
    public int getItemCount() {
        return signStatusModelList.size();
    }

    /**
     * A non-static inner class, so it can read the adapter's mContext when it sets the unit
     * labels.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_device_time;
        private final TextView tv_device_name;
        private final TextView tv_device_imei;
        private final TextView tv_device_state;
        private final TextView tv_device_battery;
        private final TextView tv_bt;
        private final TextView tv_hr;
        private final TextView tv_bp;
        private final TextView tv_bo;
        private final TextView tv_rr;
        private final TextView tv_co;
        private LineChart lc_sign_situation;
        private final TextView tv_bt_text;
        private final TextView tv_hr_text;
        private final TextView tv_bp_text;
        private final TextView tv_bo_text;
        private final TextView tv_rr_text;
        private final TextView tv_co_text;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_time = itemView.findViewById(R.id.tv_device_time);
            tv_device_imei = itemView.findViewById(R.id.tv_device_imei);
            tv_device_state = itemView.findViewById(R.id.tv_device_state);
            tv_device_battery = itemView.findViewById(R.id.tv_device_battery);
            tv_bt = itemView.findViewById(R.id.tv_bt);
            tv_hr = itemView.findViewById(R.id.tv_hr);
            tv_bp = itemView.findViewById(R.id.tv_bp);
            tv_bo = itemView.findViewById(R.id.tv_bo);
            tv_rr = itemView.findViewById(R.id.tv_rr);
            tv_co = itemView.findViewById(R.id.tv_co);
            tv_bt_text = itemView.findViewById(R.id.tv_bt_text);
            tv_hr_text = itemView.findViewById(R.id.tv_hr_text);
            tv_bp_text = itemView.findViewById(R.id.tv_bp_text);
            tv_bo_text = itemView.findViewById(R.id.tv_bo_text);
            tv_rr_text = itemView.findViewById(R.id.tv_rr_text);
            tv_co_text = itemView.findViewById(R.id.tv_co_text);

            // Unit captions are the same for every row, so they are set once per holder here
            // rather than in each bind.
            tv_bt_text.setText(mContext.getString(R.string.shouhu_sign_text_tp) + "(℃)"); // 体温
            tv_hr_text.setText(mContext.getString(R.string.shouhu_sign_text_bpm) + "(bpm)"); // 心率
            tv_bp_text.setText(mContext.getString(R.string.shouhu_sign_text_mmhg) + "(mmhg)"); // 血压
            tv_bo_text.setText(mContext.getString(R.string.shouhu_sign_text_oxy) + "(%)"); // 血氧
            tv_rr_text.setText(mContext.getString(R.string.shouhu_sign_text_cpm) + "(cpm)"); // 呼吸率
            tv_co_text.setText(mContext.getString(R.string.shouhu_sign_text_cough)+"("+mContext.getString(R.string.shouhu_sign_times_unit)+")"); // 咳嗽

            // Not final, unlike the other views, but it is assigned only here.
            lc_sign_situation = itemView.findViewById(R.id.lc_sign_situation);
        }
    }
}
