/*
 * Picks a date, and optionally a time, with the platform DatePickerDialog and TimePickerDialog.
 * The handler receives the result as text in the same yyyy-MM-dd HH:mm format used for parsing.
 * The start and end strings bound the date dialog and also clamp the final value; a string that
 * does not parse leaves the current time. mDialog tracks whichever dialog is showing so onDestroy
 * can dismiss it.
 */
package cn.zalvotec.map.widget.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 公历日期时间选择：先选日期，showSpecificTime 时再选时分，结果为 "yyyy-MM-dd HH:mm"，
 * 可选范围为构造时给出的开始和结束时间。
 */
public class GregorianDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * The English locale keeps the digits ASCII whatever the device language; one format both
     * parses input and formats the result.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private final Context mContext;
    private final ResultHandler mHandler;
    /**
     * Both bounds default to now, so an unparsable bound becomes the moment the picker was built.
     */
    private final Calendar mStart = Calendar.getInstance(), mEnd = Calendar.getInstance();
    private boolean mShowTime;
    private boolean mIsLoop;
    private Dialog mDialog;

    public GregorianDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        parse(startDate, mStart);
        parse(endDate, mEnd);
    }

    private void parse(String text, Calendar into) {
        try {
            // SimpleDateFormat.parse throws NullPointerException for null text, so null behaves
            // like an unparsable string.
            into.setTime(mFormat.parse(text));
        } catch (ParseException | NullPointerException e) {
            // 解析不了时保持当前时间
        }
    }

    public void showSpecificTime(boolean show) {
        mShowTime = show;
    }

    /** 滚轮是否循环；系统选择器不需要 */
    public void setIsLoop(boolean loop) {
        mIsLoop = loop;
    }

    /** 从 current 开始选 */
    public void show(String current) {
        final Calendar c = Calendar.getInstance();
        // Starts from now when current is null or unparsable.
        parse(current, c);
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Keeps the hour and minute parsed from current; the month is zero-based, as the
                // dialog gives it.
                c.set(year, month, day);
                if (!mShowTime) {
                    finish(c);
                    return;
                }
                // The time dialog replaces the date dialog in mDialog so onDestroy dismisses the
                // one on screen.
                mDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        finish(c);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                mDialog.show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The dialog limits whole days only, so the time chosen afterwards can still fall outside
        // the range; finish clamps it.
        dialog.getDatePicker().setMinDate(mStart.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(mEnd.getTimeInMillis());
        mDialog = dialog;
        dialog.show();
    }

    /** 超出范围时取范围的边界 */
    private void finish(Calendar c) {
        // For example, 09:30 on the end day with the end at 08:00 returns 08:00.
        if (c.before(mStart)) c.setTime(mStart.getTime());
        if (c.after(mEnd)) c.setTime(mEnd.getTime());
        mHandler.handle(mFormat.format(c.getTime()));
    }

    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
