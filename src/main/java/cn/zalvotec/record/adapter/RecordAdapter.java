/*
 * Backs a ListView of records shown as chat bubbles: recordings in left bubbles with a voice icon,
 * and every other record as a status message in a right bubble. setData stores the list and marks
 * the first record of each date, and only that record's row shows a date header. getView picks a
 * bubble layout by view type and binds it through a view holder kept in the view's tag. While
 * RecordActivity.isDeleteClick is set, each row shows a checkbox that adds its record to
 * deleteRecordList or removes it. Clicks on a recording bubble go to the listener given to
 * setOnPlayAudioClickListener.
 */
package cn.zalvotec.record.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.record.R;
import cn.zalvotec.record.data.local.Record;
import cn.zalvotec.record.ui.RecordActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * setData replaces this reference rather than copying the list, so the adapter reads the
     * caller's list directly.
     */
    public List<Record> mRecordList=new ArrayList<Record>();
    /**
     * Holds the first record of each date, in list order. The binders check membership here to
     * decide whether a row shows the date header.
     */
    private List<Record> dayFirstRecords=new ArrayList<Record>();
    /**
     * Dates already seen while building dayFirstRecords.
     */
    private Set<String> mSeenDates=new HashSet<String>();
    /**
     * The row checkboxes fill and empty this list: ticking a box adds that row's record and
     * unticking removes it.
     */
    public List<Record> deleteRecordList=new ArrayList<>();
    /**
     * Static, so every adapter instance shares it. A recording row whose FileId equals this value
     * shows the animated voice icon. The default 0 matches any record whose FileId is 0.
     */
    public static int isPlayingFileId=0;
    private OnPlayAudioClickListener mPlayAudioClickListener;
    /**
     * These values double as view-type indexes, so they must stay within 0 to getViewTypeCount()
     * minus 1.
     */
    public static final int RECORD_TYPE = 0;//录音
    public static final int CONTENT_TYPE = 1;//信息

    public interface OnPlayAudioClickListener{
        void OnPlayAudioClick(Record entity);
    }

    public RecordAdapter(Context context){
        mContext=context;
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a record's id changes when records before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        //判断当前类型,0为RECORD_TYPE,1为CONTENT_TYPE
        return mRecordList.get(position).content.equals("recordItem")? RECORD_TYPE:CONTENT_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of view types, so that the ListView keeps one recycle pool per
        // layout and never hands a right-bubble view to getFromRecordView.
        return 2;
    }

    public void setData(List<Record> records){
        mRecordList=records;
        mSeenDates.clear();
        dayFirstRecords.clear();
        // 遍历data，记录每个日期的第一条记录
        for (Record entity : mRecordList) {
            // Records share a day only when their converted yyyy-MM-dd strings match.
            String date = TimeZoneUtil.GetGMTStrFromUTCStr(entity.CreateTime,"yyyy-MM-dd");
            // Set.add returns true only for a date not seen yet. For records dated D1, D1, D2 in
            // that order, the first and third are kept.
            if (mSeenDates.add(date)) {
                dayFirstRecords.add(entity);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Record entity = mRecordList.get(position);
        int viewType = getItemViewType(position);
        View view = null;
        switch (viewType) {
            case RECORD_TYPE:
                view = getFromRecordView(position,convertView,entity);
                break;
            case CONTENT_TYPE:
                view = getFromContentView(convertView,entity);
                break;
        }
        return view;
    }

    private View getFromContentView(View convertView, final Record entity) {
        ContentViewHolder contentViewHolder;
        View view=convertView;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are cached in a holder stored as the tag. Otherwise the holder is reused,
        // which is sound because recycled views come only from this type's pool.
        if (view == null) {
            contentViewHolder=new ContentViewHolder();
            view = View.inflate(mContext, R.layout.item_chat_bubble_right, null);
            contentViewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            contentViewHolder.tv_text = (TextView) view.findViewById(R.id.tv_text);
            contentViewHolder.tv_time_date = (TextView)view.findViewById(R.id.tv_time_date);
            contentViewHolder.iv_send_fail = (ImageView) view.findViewById(R.id.iv_send_fail);
            contentViewHolder.cb = (CheckBox)view.findViewById(R.id.cb_item) ;
            contentViewHolder.record_top_top = (RelativeLayout)view.findViewById(R.id.record_top_top);
            view.setTag(contentViewHolder);
        }else {
            // 取出holder
            contentViewHolder= (ContentViewHolder) view.getTag();
        }
        String CreateStr = TimeZoneUtil.GetGMTStrFromUTCStr(entity.CreateTime,"yyyy-MM-dd HH:mm:ss");
        contentViewHolder.tv_time.setText(TimeUtil.getShowTimeRecord(CreateStr,mContext));
        String Title = entity.Title;
        String content = "";
        // Codes 0, 3 and 11 build a sentence around Title when it is non-empty, and 254 and 255
        // show plain text without the failure icon. The other listed codes show the failure icon,
        // and so does any unknown code, which borrows code 22's text. Every branch sets the icon's
        // visibility because a recycled view keeps the previous row's state.
        switch (Integer.parseInt(entity.content)) {
            case 0:
                if (!TextUtils.isEmpty(Title)) {
                    content = mContext.getResources().getString(R.string.record_hint_5) + Title + mContext.getResources().getString(R.string.record_hint_51);
                } else {
                    content = mContext.getResources().getString(R.string.record_hint_0);
                }
                contentViewHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 3:
                if (!TextUtils.isEmpty(Title)) {
                    content = mContext.getResources().getString(R.string.record_hint_52) + Title + mContext.getResources().getString(R.string.record_hint_53);
                } else {
                    content = mContext.getResources().getString(R.string.record_hint_10);
                }
                contentViewHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 11:
                if (!TextUtils.isEmpty(Title)) {
                    content = mContext.getResources().getString(R.string.record_hint_5) + Title + mContext.getResources().getString(R.string.record_hint_51);
                } else {
                    content = mContext.getResources().getString(R.string.record_hint_11);
                }
                contentViewHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 12:
                content = mContext.getResources().getString(R.string.record_hint_12);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -3:
                content = mContext.getResources().getString(R.string.record_hint_0000);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -2:
                content = mContext.getResources().getString(R.string.record_hint_000);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -1:
                content = mContext.getResources().getString(R.string.record_hint_00);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 21:
                content = mContext.getResources().getString(R.string.record_hint_21);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 22:
                content = mContext.getResources().getString(R.string.record_hint_22);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 31:
                content = mContext.getResources().getString(R.string.record_hint_31);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 32:
                content = mContext.getResources().getString(R.string.record_hint_32);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case 254:
                content = mContext.getResources().getString(R.string.record_open_continue);
                contentViewHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 255:
                content = mContext.getResources().getString(R.string.record_end_recording);
                contentViewHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            default:
                content = mContext.getResources().getString(R.string.record_hint_22);
                contentViewHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
        }
        contentViewHolder.tv_text.setText(content);
        // In delete mode each bind shows the checkbox unticked.
        if(RecordActivity.isDeleteClick) {
            contentViewHolder.cb.setVisibility(View.VISIBLE);
            contentViewHolder.cb.setChecked(false);
        }else{
            contentViewHolder.cb.setVisibility(View.GONE);
        }
        // Both branches set the header's visibility because a recycled view may have shown a
        // header for another row.
        if(dayFirstRecords.contains(entity)){
            contentViewHolder.record_top_top.setVisibility(View.VISIBLE);
            contentViewHolder.tv_time_date.setText(TimeUtil.getTransferTime(entity.CreateTime));
        }else{
            contentViewHolder.record_top_top.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind and captures this row's entity, replacing the
        // one bound to whichever row the view showed before.
        contentViewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    deleteRecordList.add(entity);
                }else{
                    deleteRecordList.remove(entity);

                }
            }
        });
    return  view;
    }


    private View getFromRecordView(final int position, View convertView, final Record entity) {
        RecordViewHolder recordViewHolder;
        View recordView=convertView;
        if (recordView == null) {
            recordViewHolder=new RecordViewHolder();
            // Recordings use the left bubble layout, and messages use the right one.
            recordView = View.inflate(mContext, R.layout.item_chat_bubble_left, null);
            recordViewHolder.tv_time = (TextView)recordView.findViewById(R.id.tv_time);
            recordViewHolder.tv_text = (TextView)recordView.findViewById(R.id.tv_text);
            recordViewHolder.tv_time_date = (TextView)recordView.findViewById(R.id.tv_time_date);
            recordViewHolder.iv_record_body = (ImageView)recordView.findViewById(R.id.iv_record_body);
            recordViewHolder.iv_voice = (ImageView)recordView.findViewById(R.id.iv_voice);
            recordViewHolder.tv_is_read = (TextView)recordView.findViewById(R.id.tv_is_read);
            recordViewHolder.cb = (CheckBox)recordView.findViewById(R.id.cb_item) ;
            recordViewHolder.record_left_rl=(RelativeLayout)recordView.findViewById(R.id.record_left_rl);
            recordViewHolder.record_top_top=(RelativeLayout)recordView.findViewById(R.id.record_top_top);
            recordView.setTag(recordViewHolder);
        }else {
            // 取出holder
            recordViewHolder= (RecordViewHolder) recordView.getTag();
        }

        recordViewHolder.record_top_top.setVisibility(View.GONE);


        String CreateStr = TimeZoneUtil.GetGMTStrFromUTCStr(entity.CreateTime,"yyyy-MM-dd HH:mm:ss");
        recordViewHolder.tv_time.setText(TimeUtil.getShowTimeRecord(CreateStr,mContext));
        // Every recording row shows the same fixed text rather than a value taken from the record.
        recordViewHolder.tv_text.setText("30\"");
        if(RecordActivity.isDeleteClick) {
            recordViewHolder.cb.setVisibility(View.VISIBLE);
            recordViewHolder.cb.setChecked(false);
        }else{
            recordViewHolder.cb.setVisibility(View.GONE);
        }
        if(dayFirstRecords.contains(entity)){
            recordViewHolder.record_top_top.setVisibility(View.VISIBLE);
            recordViewHolder.tv_time_date.setText(TimeUtil.getTransferTime(entity.CreateTime));
        }else{
            recordViewHolder.record_top_top.setVisibility(View.GONE);
        }

        // The playing row gets a new looping animation on each bind: three frames at 300 ms each,
        // so one cycle takes 900 ms. Other rows show the static last frame, which also replaces
        // any animation left on a recycled view.
        if (isPlayingFileId == entity.FileId) {
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(mContext.getResources().getDrawable(R.mipmap.device_record_voice1), 300);
            anim.addFrame(mContext.getResources().getDrawable(R.mipmap.device_record_voice2), 300);
            anim.addFrame(mContext.getResources().getDrawable(R.mipmap.device_record_voice3), 300);
            anim.setOneShot(false);//循环播放
            recordViewHolder.iv_voice.setImageDrawable(anim);
            anim.start();
        } else {
            recordViewHolder.iv_voice.setImageResource(R.mipmap.device_record_voice3);
        }

        recordViewHolder.record_left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setOnPlayAudioClickListener has
                // to be called before any recording bubble can be clicked.
                mPlayAudioClickListener.OnPlayAudioClick(entity);
            }
        });

        recordViewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    deleteRecordList.add(entity);
                }else{
                    deleteRecordList.remove(entity);

                }
            }
        });
        // The unread marker shows only while the record's isRead is false.
        recordViewHolder.tv_is_read.setVisibility(entity.isRead ? View.GONE : View.VISIBLE);

        return recordView;
    }

    /**
     * Only one listener is held, and setting another replaces it. It receives the Record of the
     * clicked recording row.
     */
    public void setOnPlayAudioClickListener(OnPlayAudioClickListener listener){
        this.mPlayAudioClickListener = listener;
    }

    /**
     * Caches the message layout's child views in the view's tag, so a recycled row skips
     * findViewById.
     */
    class ContentViewHolder{
        TextView tv_time;
        TextView tv_text;
        TextView tv_time_date;
        ImageView iv_send_fail;
        RelativeLayout record_top_top;
        CheckBox cb;
    }
    /**
     * Caches the recording layout's child views, including the clickable bubble and the voice
     * icon.
     */
    class RecordViewHolder{
        TextView tv_time;
        TextView tv_text;
        TextView tv_time_date;
        ImageView iv_record_body;
        ImageView iv_voice;
        TextView tv_is_read;
        CheckBox cb;
        RelativeLayout record_left_rl;
        RelativeLayout record_top_top;
    }
}
