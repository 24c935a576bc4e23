/*
 * Draws a six-line chart from StatisticSignModel records. Each record becomes one x index with an
 * HH:mm label and six values, in the order of the bpm, sbp, dbp, oxy, tp and cpm titles. Each
 * value is shifted by a fixed amount, so the lines sit apart on a hidden 0–175 y axis.
 * drawLineChart clears the chart and sets up axes, legend and gestures. It builds one LineDataSet
 * per series and attaches a CustomSignMarkerView that shares the sets, colors and labels and
 * reverses the shifts on tap. titles and colors are static, so every call shares them.
 */
package com.zalvotec.indiamarket.ytmb.utils.linechart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import cn.zalvotec.base.utils.TimeZoneUtil;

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
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShowLineChartCustom {

    /**
     * Filled on the first call and again whenever the context's language has changed since.
     */
    private static final ArrayList<String> titles = new ArrayList<>();
    /**
     * colors[i] colors series i and its marker dot, one entry per series.
     */
    private static final int[] colors = new int[]{
            Color.parseColor("#7DC91F"),
            Color.parseColor("#91BFFE"),
            Color.parseColor("#337BFF"),
            Color.parseColor("#FE5EF9"),
            Color.parseColor("#A531FF"),
            Color.parseColor("#05D2C9")};

    /**
     * 画折线图
     */
    public static void drawLineChart(LineChart lineChart, List<StatisticSignModel> dataList, Context context) {

        ArrayList<String> timeStr = new ArrayList<>();
        lineChart.clear();

        final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
        String chartDateTimeFormat = "HH:mm";

        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH);
        SimpleDateFormat chartFormat = new SimpleDateFormat(chartDateTimeFormat, Locale.ENGLISH);


        // The titles are rebuilt when empty or when the first stored title no longer equals the
        // context's current string, such as after a language change. Their order must match series
        // index 0–5.
        if (titles.size() == 0 || !titles.get(0).equals(context.getString(R.string.location_sign_text_bpm))) {
            titles.clear();
            titles.add(context.getString(R.string.location_sign_text_bpm));
            titles.add(context.getString(R.string.location_sign_text_sbp));
            titles.add(context.getString(R.string.location_sign_text_dbp));
            titles.add(context.getString(R.string.location_sign_text_oxy));
            titles.add(context.getString(R.string.location_sign_text_tp));
            titles.add(context.getString(R.string.location_sign_text_cpm));
        }

        String timeLabel = "";
        // One label is added per record, so timeStr positions line up with x indexes.
        for (int i = 0; i < dataList.size(); i++) {
            try {
                // The 'T' becomes a space and the first 19 characters are kept to match
                // dateTimeFormat. A DT shorter than 19 characters throws
                // StringIndexOutOfBoundsException, which this catch does not handle.
                String date = dataList.get(i).DT.replace("T", " ").substring(0, 19);
                // The string passes through TimeZoneUtil, is parsed with the full pattern, and is
                // reformatted to HH:mm.
                timeLabel = chartFormat.format(dateFormat.parse(TimeZoneUtil.GetGMTStrFromUTCStr(date,"")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeStr.add(timeLabel);

        }


        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
        lineChart.getDescription().setEnabled(false);//图表描述文本
        lineChart.setDrawBorders(false);

        // Only the left axis is used, so the right one is turned off.
        lineChart.getAxisRight().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        //X轴绘制在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置X轴点之间的最小间隔
        xAxis.setGranularity(1f);
        //隐藏X轴网格线
        xAxis.setDrawGridLines(false);
        //绘制坐标轴
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(11);
        xAxis.setTextColor(0xff666666);
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String label = "";
                // The axis value is truncated to an int index. Values at or past the list size,
                // such as 10.0 with ten labels, get "".
                if (value < timeStr.size()) {
                    if (timeStr.get((int) value) != null) {
                        label = timeStr.get((int) value);
                    }
                }
                return label;
            }
        });
        YAxis yleft = lineChart.getAxisLeft();//y轴
        //不显示y轴数值
        yleft.setDrawLabels(false);
        //不使能该轴
        yleft.setEnabled(false);
        yleft.setTextSize(11f);
        yleft.setTextColor(0xff666666);
        yleft.enableGridDashedLine(10f, 10f, 0f);
        yleft.setDrawZeroLine(false);
        yleft.setAxisLineWidth(0.5f);
        yleft.setGranularity(1f);
        yleft.setLabelCount(8, true);
        yleft.setAxisMinimum(0f);
        // The range is fixed at 0–175 so the shifted series below share one scale. Labels stay
        // hidden because the plotted numbers are shifted, not real readings.
        yleft.setAxisMaximum(175f);
        lineChart.setTouchEnabled(true); // 设置是否可以触摸
        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(true);// 是否可以缩放，同时在x轴和y轴上
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false); //通过手势缩放时，防止y轴变化

        // X zoom is limited to 1x–20x, and Y scaling is off above, so pinching only stretches
        // time.
        lineChart.getViewPortHandler().setMinMaxScaleX(1f, 20f);//设置最大最小缩放比例

        Legend l = lineChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setWordWrapEnabled(true);
        l.setEnabled(true);
        lineChart.resetTracking();
        float[] bloodPressure = new float[2];
        List<List<Float>> datas = new ArrayList<>();
        List<List<String>> times = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            StatisticSignModel statisticSignModel = dataList.get(i);
            // BP must read "a/b": a feeds series 1 and b feeds series 2. A missing "/" throws
            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException. An
            // empty or null BP counts as 0/0.
            if (!TextUtils.isEmpty(statisticSignModel.BP)) {
                String[] split = statisticSignModel.BP.split("/");
                bloodPressure = new float[]{Float.valueOf(split[0]), Float.valueOf(split[1])};
            } else {
                bloodPressure = new float[]{0, 0};
            }
            // 各项数值加上偏移，使曲线在图表中错开显示
            for (int j = 0; j < 6; j++) {
                float value;
                List<Float> list = new ArrayList<>();
                // The first record creates the six lists and later records append to them, so
                // datas.get(j) holds series j in record order. An empty dataList builds no sets.
                if (i == 0) {
                    datas.add(list);
                } else {
                    list = datas.get(j);
                }
                // Shifts: HR +50, systolic -30, diastolic -10, BO -50, BT -8, RR none. For
                // example, 72 becomes 122, 120/80 becomes 90 and 70, 98 becomes 48, 36.5 becomes
                // 28.5 and 16 stays 16.
                switch (j) {
                    case 0:
                        value = (float) statisticSignModel.HR + 50;
                        break;
                    case 1:
                        value = bloodPressure[0] - 30;
                        break;
                    case 2:
                        value = bloodPressure[1] - 10;
                        break;
                    case 3:
                        value = (float) statisticSignModel.BO - 50;
                        break;
                    case 4:
                        // BT is shifted through BigDecimal and then narrowed to float.
                        value = (float) new BigDecimal(statisticSignModel.BT).subtract(new BigDecimal(8.0)).doubleValue();
                        break;
                    case 5:
                        value = (float) statisticSignModel.RR;
                        break;
                    default:
                        value = 0;
                }
                list.add(value);
            }
        }
        /**
         * 设置数据
         */
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            ArrayList<Entry> entries = new ArrayList<>();
            List<Float> floats = datas.get(i);
            for (int j = 0; j < floats.size(); j++) {
                Float aFloat = floats.get(j);
                // x is the record index, which the marker and the axis formatter use to look up
                // values and labels.
                entries.add(new Entry(j, aFloat));
            }
            // titles and colors are indexed by series, so this relies on exactly six series.
            LineDataSet dataSet = new LineDataSet(entries, titles.get(i));
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);//是否在拐点处显示圆点，默认显示
            dataSet.setDrawValues(false);//是否显示折点的Y值
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setDrawVerticalHighlightIndicator(true);
            dataSet.setHighLightColor(0xFF51CECF);
            dataSet.setColor(colors[i]);
            dataSet.setCircleColor(colors[i]);
            dataSets.add(dataSet);
        }


        // The marker gets the same dataSets list, colors and timeStr, so its rows and labels match
        // the plotted series.
        CustomSignMarkerView customMarkerView = new CustomSignMarkerView(context, dataSets, colors, timeStr);

        // 设置MarkerView
        customMarkerView.setChartView(lineChart);
        // setChartView must come first so getChartView() in the marker's offset code returns this
        // chart.
        lineChart.setMarker(customMarkerView);
        LineData data = new LineData(dataSets);
        // set data
        lineChart.setData(data);
        //更新展示
        lineChart.invalidate();
    }
}
