/*
 * Shows a list of DeviceSign entries as rows, each with a value text in the entry's own color, a
 * description text and an image. The adapter reads the caller's list directly, so getItemCount and
 * binding follow whatever that list holds at the time. A click on a row hands that row's
 * DeviceSign to the listener set through setOnItemClickListener.
 */
package cn.zalvotec.shouhu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.data.local.DeviceSign;

import java.util.List;

public class DeviceSignAdapter extends RecyclerView.Adapter<DeviceSignAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied; after the caller changes this list it must notify the adapter
     * for the rows to match.
     */
    private List<DeviceSign> mSignItemList;
    private Context mContext;

    public DeviceSignAdapter(Context context, List<DeviceSign> signItemList) {
        mContext = context;
        mSignItemList = signItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_sign, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Captured as final so the click handler below reports the entry that was bound here.
        final DeviceSign deviceSign = mSignItemList.get(position);
        holder.tv_item_name.setText(deviceSign.Value);
        // color is passed as a color value, while ImgeId below is used as a drawable resource id.
        holder.tv_item_name.setTextColor(deviceSign.color);
        holder.tv_item_name_tp.setText(deviceSign.Descrip);
        holder.imageView.setImageResource(deviceSign.ImgeId);
        // The listener is checked when the row is bound, so a listener set after rows are on
        // screen only reaches rows bound later.
        if (null != onItemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnClick(deviceSign);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mSignItemList.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnClick(DeviceSign deviceSign);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item_name;
        private TextView tv_item_name_tp;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_item_name = itemView.findViewById(R.id.tv_item_name);
            tv_item_name_tp = itemView.findViewById(R.id.tv_item_name_tp);
            imageView = itemView.findViewById(R.id.iv_item_sign);
        }
    }
}
