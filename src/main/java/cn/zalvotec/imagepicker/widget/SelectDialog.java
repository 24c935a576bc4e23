/*
 * Builds a dialog anchored to the bottom of the screen entirely in code: a vertical layout holding
 * a list with one text row per name and a cancel button. Tapping a row dismisses the dialog and
 * then passes the list's click arguments to the listener, so position indexes into names. Cancel
 * only dismisses.
 */
package cn.zalvotec.imagepicker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * 屏幕底部的选项列表和取消按钮，点一项后关闭并回调
 */
public class SelectDialog extends Dialog {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, final SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so whatever the listener opens does not appear
                // under this dialog.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(list);
        content.addView(cancel);
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full width at the bottom edge; the height wraps the list and the button.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
