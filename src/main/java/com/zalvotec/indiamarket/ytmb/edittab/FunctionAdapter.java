/*
 * Binds AppFunModel items into grid cells, showing each function's selected-state icon and its
 * name. In edit mode it also shows a button that reads delete or add depending on isSelected. A
 * press on that button first asks the registered listener, and only when the listener returns true
 * is isSelected flipped and the whole grid redrawn. The list passed in is stored as given, so the
 * caller's later edits show up after a notify call.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.utils.ImageLoader;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.ui.ComFunEditActivity;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The same list object the caller passed in. The adapter reads items from it but never adds or
     * removes any.
     */
    private List<AppFunModel> mFunctionItemArrayList;

    //  添加监听器
    private OnItemClickListener listener;

    public FunctionAdapter(Context context, @NonNull List<AppFunModel> appFunModels) {
        mContext = context;
        mFunctionItemArrayList = appFunModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppFunModel appFunModel = mFunctionItemArrayList.get(position);

        // With no selected-state icon URL the ImageView is cleared, so a recycled cell shows no
        // earlier function's icon.
        if (!TextUtils.isEmpty(appFunModel.FIU2)) {
            ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
        } else {
            ImageLoader.get().clear(mContext, holder.iv);
        }

        holder.text.setText(appFunModel.FN);
        // The edit flag is read from the static ComFunEditActivity.isEdit at bind time. Changing
        // it takes effect only after the adapter is notified.
        holder.btn.setVisibility(ComFunEditActivity.isEdit ? View.VISIBLE : View.GONE);
        // A selected item shows the delete icon and an unselected one shows the add icon, so a
        // press reads as remove or add.
        holder.btn.setImageResource(appFunModel.isSelected ? R.mipmap.icon_fun_delete : R.mipmap.icon_add);
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemAddListener must be called before any button can be pressed, because
                // listener is invoked directly. Returning false leaves the item unchanged.
                if (FunctionAdapter.this.listener.onClick(appFunModel)) {
                    appFunModel.isSelected = !appFunModel.isSelected;
                    // Redraws every cell so that this button's icon, and any other view of the
                    // same model, reflects the new flag.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFunctionItemArrayList.size();
    }

    public interface OnItemClickListener{
        /**
         * Return true to accept the toggle of model.isSelected.
         */
        boolean onClick(AppFunModel model);
    }
    public void setOnItemAddListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView text;
        private ImageView btn;

        public ViewHolder(View convertView) {
            super(convertView);
            iv = convertView.findViewById(R.id.iv);
            text = convertView.findViewById(R.id.text);
            btn = convertView.findViewById(R.id.btn);
            // The shared grid cell layout carries a dash line that FunctionBlockAdapter uses for
            // "GD" cells. Here it is always hidden.
            convertView.findViewById(R.id.v_dash_line).setVisibility(View.GONE);
        }
    }
}
