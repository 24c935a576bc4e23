// Stand-in for the DuPermission helper library (plain): answers at once when the platform has
// granted every permission, otherwise asks the platform through a headless fragment and reports the
// answer; with showDialog it shows the given message when something is refused.
package com.dssaw.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.dssaw.permission.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

public class DuPermission {
    private final Context context;
    private String[] permissions = new String[0];
    private boolean showDialog;
    private String dialogMsg;

    private DuPermission(Context context) {
        this.context = context;
    }

    public static DuPermission with(Context context) {
        return new DuPermission(context);
    }

    public DuPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public DuPermission showDialog(boolean show) {
        showDialog = show;
        return this;
    }

    public DuPermission modifyDialogMsg(String msg) {
        dialogMsg = msg;
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.hasPermission();
        } else if (context instanceof FragmentActivity) {
            RequestFragment f = new RequestFragment();
            f.owner = this;
            f.callback = callback;
            f.asked = missing.toArray(new String[0]);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(f, "du_permission").commitAllowingStateLoss();
        } else {
            List<PermissionBean> refused = new ArrayList<>();
            for (String p : missing) refused.add(new PermissionBean(p, false));
            callback.noPermissions(refused, new ArrayList<PermissionBean>());
        }
    }

    /** Receives the platform's answer for one request and removes itself. */
    public static class RequestFragment extends Fragment {
        DuPermission owner;
        PermissionCallback callback;
        String[] asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (asked != null) {
                requestPermissions(asked, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<PermissionBean> refused = new ArrayList<>(), permanent = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) continue;
                refused.add(new PermissionBean(names[i], false));
                if (!shouldShowRequestPermissionRationale(names[i])) permanent.add(new PermissionBean(names[i], false));
            }
            if (callback != null && names.length > 0) {
                if (refused.isEmpty()) {
                    callback.hasPermission();
                } else {
                    if (owner.showDialog && owner.dialogMsg != null && getActivity() != null) {
                        new AlertDialog.Builder(getActivity()).setMessage(owner.dialogMsg)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                    callback.noPermissions(refused, permanent);
                }
            }
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
