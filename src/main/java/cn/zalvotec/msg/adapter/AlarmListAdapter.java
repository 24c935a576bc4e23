/*
 * Feeds a list view with message rows grouped under time headings. setData converts each alarm's
 * UTC time to local time, derives a heading string from it, and inserts a header Alarm whenever
 * that heading changes, so mDatas interleaves headers and alarms. getView uses two view types.
 * Headers show the heading text. Alarms are bound to a layout chosen by the message type given to
 * the constructor: 201 uses the device alarm layout, while 101 alarms, 102 traffic card messages
 * and 103 notices share the list layout. Row clicks go to an OnItemClickListener, which must be
 * set before any row is clicked.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:推送消息适配器
 */
public class AlarmListAdapter extends BaseAdapter {
    /**
     * Holds header and alarm rows in display order; only setData replaces its contents, and
     * getData hands out this same list.
     */
    private List<Alarm> mDatas = new ArrayList<>();
    // 分类时间
    private static final int TYPE_DATE = 0;
    // 正常消息
    private static final int TYPE_ALARM = 1;
    // item总数
    private static final int TYPE_ITEM_COUNT = 2;
    private Context mContext;
    /**
     * Read once at construction, so a later change of layout direction needs a new adapter.
     */
    private final boolean isNeedRTL;
    /**
     * Selects layout and click behaviour: 201 has its own layout, 101, 102 and 103 each have a
     * branch in the list layout, and any other value takes the generic branch.
     */
    private int mMSG_TYPE;
    private OnItemClickListener mListener;

    public AlarmListAdapter(Context mContext, int MSG_TYPE) {
        this.mContext = mContext;
        this.mMSG_TYPE = MSG_TYPE;
        this.isNeedRTL = MultilingualUtil.rtlLayout();
    }

    @Override
    public int getItemViewType(int position) {
        // setData creates header rows with only showTime set, so an AlarmId of 0 is taken to mean
        // a heading.
        if (mDatas.get(position).AlarmId == 0) {
            return TYPE_DATE;
        } else {
            return TYPE_ALARM;
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an alarm across setData calls.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Alarm alarm = mDatas.get(position);
        int itemType = getItemViewType(position);
        if (itemType == TYPE_DATE) {
            // Heading rows ignore convertView and inflate a fresh view on every call.
            convertView = View.inflate(mContext, R.layout.item_alarm_date, null);
            ((TextView) convertView.findViewById(R.id.tv_date)).setText(alarm.showTime);
        } else if (itemType == TYPE_ALARM) {
            //告警 
            if (mMSG_TYPE == 201) {
                ViewHolder holder;
                // The list only hands back views of the same view type, so a non-null convertView
                // here already carries a ViewHolder from this layout.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(mContext, R.layout.item_device_alarm, null);
                    holder.mRlContent = convertView.findViewById(R.id.rl_content);
                    holder.mVItemPushUnread = convertView.findViewById(R.id.v_item_push_unread);
                    holder.mTvPushdesc = convertView.findViewById(R.id.tv_pushdesc);
                    holder.mTvItemPushTime = convertView.findViewById(R.id.tv_item_push_time);
                    holder.mIvRightArrow = convertView.findViewById(R.id.iv_right_arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.mVItemPushUnread.setVisibility(alarm.read ? View.GONE : View.VISIBLE);
                // AlarmTime is taken as a UTC string with a T separator, and the converted string
                // must be at least 19 characters or substring throws. Its first 19 characters form
                // yyyy-MM-dd HH:mm:ss, and characters 11 to 15 give the HH:mm shown; a local time
                // of 08:30:00 shows 08:30.
                String UTCstr = alarm.AlarmTime.replace("T", " ");
                String GMTstr = TimeZoneUtil.GetGMTStrFromUTCStr(UTCstr, "");
                GMTstr = GMTstr.substring(0, 19);
                holder.mTvItemPushTime.setText(GMTstr.substring(11, 16));
                //只有报警类型的时候，才跳地图
                if (alarm.Latitude != 0 && alarm.Longitude != 0) {
                    holder.mIvRightArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvRightArrow.setVisibility(View.INVISIBLE);
                }
                // 带箭头是来查看位置的
                holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alarm.Latitude != 0 && alarm.Longitude != 0) {
                            //只有报警类型的时候，才跳地图
                            mListener.onItemClick(position);
                        }
                    }
                });

                if (alarm.AlarmName != null) {
                    holder.mTvPushdesc.setText(alarm.AlarmName);
                }
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(mContext, R.layout.item_alarm_list, null);
                    holder.mRlContent = convertView.findViewById(R.id.rl_content);
                    holder.mVItemPushUnread = convertView.findViewById(R.id.v_item_push_unread);
                    holder.mTvItemPushTerName = convertView.findViewById(R.id.tv_item_push_terName);
                    holder.mTvItemPushTime = convertView.findViewById(R.id.tv_item_push_time);
                    holder.mRlAlarmInfo = convertView.findViewById(R.id.rl_alarm_info);
                    holder.mTvPushdesc = convertView.findViewById(R.id.tv_pushdesc);
                    holder.mIvRightArrow = convertView.findViewById(R.id.iv_right_arrow);
                    holder.mTvNoticePushdesc = convertView.findViewById(R.id.tv_notice_pushdesc);
                    holder.mLlLookDetail = convertView.findViewById(R.id.ll_look_detail);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.mVItemPushUnread.setVisibility(alarm.read ? View.GONE : View.VISIBLE);
                if (isNeedRTL) {
                    // U+200F is the Unicode right-to-left mark, which makes the terminal name
                    // start in right-to-left direction.
                    holder.mTvItemPushTerName.setText("\u200F" + alarm.TerName);
                } else {
                    holder.mTvItemPushTerName.setText(alarm.TerName);
                }
                String UTCstr = alarm.AlarmTime.replace("T", " ");
                String GMTstr = TimeZoneUtil.GetGMTStrFromUTCStr(UTCstr, "");
                GMTstr = GMTstr.substring(0, 19);
                holder.mTvItemPushTime.setText(GMTstr.substring(11, 16));
                // Each branch sets the info block, notice text and detail link visibility itself,
                // because a recycled row keeps whatever was set for its previous alarm.
                if (mMSG_TYPE == 101) {
                    //展示告警，箭头只能跳时长 无/有轨迹
                    holder.mRlAlarmInfo.setVisibility(View.VISIBLE);
                    holder.mTvNoticePushdesc.setVisibility(View.GONE);
                    holder.mLlLookDetail.setVisibility(View.GONE);

                    // 判断是否有轨迹
                    if (alarm.Latitude != 0 && alarm.Longitude != 0) {
                        //只有告警类型的时候，才跳历史轨迹
                        holder.mIvRightArrow.setVisibility(View.VISIBLE);
                    } else {
                        // GONE here, unlike the 201 layout, so the arrow's space collapses.
                        holder.mIvRightArrow.setVisibility(View.GONE);
                    }
                    holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alarm.Latitude != 0 && alarm.Longitude != 0) {
                                //只有告警类型的时候，才跳历史轨迹
                                mListener.onItemClick(position);
                            }
                        }
                    });

                    if (alarm.AlarmName != null) {
                        holder.mTvPushdesc.setText(alarm.AlarmName);
                    }
                } else if (mMSG_TYPE == 102) {
                    //流量卡消息，上面展示内容，可查看详情
                    holder.mRlAlarmInfo.setVisibility(View.GONE);
                    holder.mTvNoticePushdesc.setVisibility(View.VISIBLE);
                    // The detail link appears only for codes that start with LLK and end with C;
                    // an empty or null code hides it.
                    if (!TextUtils.isEmpty(alarm.AlarmCode)
                            && alarm.AlarmCode.startsWith("LLK")
                            && alarm.AlarmCode.endsWith("C")) {
                        holder.mLlLookDetail.setVisibility(View.VISIBLE);
                    } else {
                        holder.mLlLookDetail.setVisibility(View.GONE);
                    }
                    // Traffic rows always report clicks, through onTrafficItemClick, whether or
                    // not the alarm has a position.
                    holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onTrafficItemClick(position);
                        }
                    });

                    if (alarm.AlarmName != null) {
                        holder.mTvNoticePushdesc.setText(alarm.AlarmName);
                    }
                } else if (mMSG_TYPE == 103) {
                    //公告，上面显示公告内容，下面不显示
                    holder.mRlAlarmInfo.setVisibility(View.GONE);
                    holder.mTvNoticePushdesc.setVisibility(View.VISIBLE);
                    // No click listener is set for notices, so their rows do not report clicks.
                    holder.mLlLookDetail.setVisibility(View.GONE);
                    if (alarm.AlarmName != null) {
                        holder.mTvNoticePushdesc.setText(alarm.AlarmName);
                    }
                } else {
                    // Any other message type gets the info block, and it shows the arrow and
                    // reports clicks only when the alarm has a position.
                    holder.mRlAlarmInfo.setVisibility(View.VISIBLE);
                    holder.mTvNoticePushdesc.setVisibility(View.GONE);
                    holder.mLlLookDetail.setVisibility(View.GONE);
                    if (alarm != null && alarm.Latitude != 0 && alarm.Longitude != 0) {
                        holder.mIvRightArrow.setVisibility(View.VISIBLE);
                    } else {
                        holder.mIvRightArrow.setVisibility(View.GONE);
                    }
                    holder.mRlContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alarm != null && alarm.Latitude != 0 && alarm.Longitude != 0) {
                                mListener.onItemClick(position);
                            }
                        }
                    });

                    if (alarm.AlarmName != null) {
                        holder.mTvPushdesc.setText(alarm.AlarmName);
                    }
                }
            }
        } else {
            if (convertView == null) {
                convertView = new View(mContext);
            }
        }
        return convertView;
    }

    public void setData(List<Alarm> datas) {
        // Rows are built in a local list first, so mDatas is swapped in one step followed by a
        // single notifyDataSetChanged.
        List<Alarm> rows = new ArrayList<>();
        String showTimeStr = null;
        // Only consecutive alarms with the same heading share a header, so input should be ordered
        // by time; headings A, A, B, A give rows header A, a1, a2, header B, a3, header A, a4.
        for (Alarm alarm : datas) {
            // Alarms without a time are dropped, which also keeps the substring calls below from
            // failing on them.
            if (TextUtils.isEmpty(alarm.AlarmTime))
                continue;
            String UTCstr = alarm.AlarmTime.replace("T", " ");
            String GMTstr = TimeZoneUtil.GetGMTStrFromUTCStr(UTCstr, "");
            GMTstr = GMTstr.substring(0, 19);
            String showTime = TimeUtil.getShowTimeInMsg(mContext, GMTstr);
            if (!showTime.equals(showTimeStr)) {
                Alarm header = new Alarm();
                header.showTime = showTime;
                rows.add(header);
                showTimeStr = header.showTime;
            }
            alarm.showTime = showTime;
            rows.add(alarm);
        }

        // Clearing and refilling keeps the same list object, so a list obtained earlier from
        // getData sees the new rows.
        mDatas.clear();
        mDatas.addAll(rows);
        notifyDataSetChanged();
    }

    public List<Alarm> getData() {
        return mDatas;
    }

    /**
     * Callbacks get the row position in mDatas, which counts header rows, so callers should look
     * up the alarm through getData.
     */
    public interface OnItemClickListener {
        //查看历史轨迹
        void onItemClick(int position);

        //查看流量详情
        void onTrafficItemClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Shared by both alarm layouts. Fields a layout lacks stay null; the 201 layout fills no
     * terminal name, info block, notice text or detail link.
     */
    private class ViewHolder {
        RelativeLayout mRlContent;
        View mVItemPushUnread;
        TextView mTvItemPushTerName;
        TextView mTvItemPushTime;
        RelativeLayout mRlAlarmInfo;
        TextView mTvPushdesc;
        ImageView mIvRightArrow;
        TextView mTvNoticePushdesc;
        LinearLayout mLlLookDetail;
    }
}
