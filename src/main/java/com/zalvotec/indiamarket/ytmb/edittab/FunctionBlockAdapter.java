/*
 * Shows the user's chosen functions in the shared grid cell layout, with a delete button on each
 * cell in edit mode. An entry whose FC is "GD" is drawn as a white cell that shows only a dash
 * line. Pressing delete clears the item's isSelected flag, removes it from mSelectedAppFunModels
 * and redraws the grid. After that it tells the optional remove listener, so another view can
 * react to the already-changed list.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ImageLoader;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.ui.ComFunEditActivity;

import java.util.ArrayList;

public class FunctionBlockAdapter extends RecyclerView.Adapter<FunctionBlockAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list, held by reference and public. Delete presses remove from it
     * directly, so anyone holding the same list sees the removal.
     */
    public ArrayList<AppFunModel> mSelectedAppFunModels;
    private OnItemRemoveListener listener;

    public FunctionBlockAdapter(Context context, ArrayList<AppFunModel> selectedAppFunModels) {
        mContext = context;
        mSelectedAppFunModels = selectedAppFunModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppFunModel appFunModel = mSelectedAppFunModels.get(position);

        // FC must not be null here, since equals is called on it. The early return skips icon,
        // text and click binding for "GD" cells.
        if (appFunModel.FC.equals("GD")) {
            holder.item.setBackgroundColor(Color.WHITE);
            holder.layout.setVisibility(View.GONE);
            holder.btn.setVisibility(View.GONE);
            holder.v_dash_line.setVisibility(View.VISIBLE);
            return;
        }

        // Every normal cell resets the background, visibility and dash line, because a recycled
        // holder may last have shown a "GD" cell.
        holder.item.setBackgroundColor(Color.parseColor("#f5f5f5"));
        holder.layout.setVisibility(View.VISIBLE);
        holder.btn.setVisibility(View.VISIBLE);
        holder.v_dash_line.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(appFunModel.FIU2)) {
            ImageLoader.get().loadInto(mContext, appFunModel.FIU2, holder.iv);
        }

        holder.text.setText(appFunModel.FN);
        // This overrides the VISIBLE set a few lines above, so the delete button appears only
        // while ComFunEditActivity.isEdit is true.
        holder.btn.setVisibility(ComFunEditActivity.isEdit ? View.VISIBLE : View.GONE);
        holder.btn.setImageResource(R.mipmap.icon_fun_delete);
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appFunModel.isSelected = false;
                // AppFunModel does not override equals, so this removes the first element that is
                // this very object.
                mSelectedAppFunModels.remove(appFunModel);
                notifyDataSetChanged();
                // The listener runs after the list and the flag have changed, so it sees the model
                // already removed with isSelected false.
                if (listener!=null){
                    listener.remove(appFunModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSelectedAppFunModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private RelativeLayout item;
        private ImageView iv;
        private TextView text;
        private ImageView btn;
        private View v_dash_line;

        public ViewHolder(View convertView) {
            super(convertView);
            iv = convertView.findViewById(R.id.iv);
            text = convertView.findViewById(R.id.text);
            btn = convertView.findViewById(R.id.btn);
            layout = convertView.findViewById(R.id.layout);
            item = convertView.findViewById(R.id.item);
            v_dash_line = convertView.findViewById(R.id.v_dash_line);
        }
    }

    public interface OnItemRemoveListener {

        /**
         * Receives the model that was just removed from mSelectedAppFunModels.
         */
        void remove(AppFunModel model);
    }
    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }
}
