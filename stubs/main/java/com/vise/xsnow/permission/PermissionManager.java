// Stand-in for the permission helper of the ViseBle library (com.vise.xsnow.permission), which no
// package registry serves: asks Android through a headless AndroidX fragment for the permissions
// not yet granted and reports each of them once to the callback.
package com.vise.xsnow.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();
    private FragmentActivity activity;

    public static PermissionManager instance() {
        return INSTANCE;
    }

    public PermissionManager with(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    public void request(OnPermissionCallback callback, String... permissions) {
        List<String> asked = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) asked.add(p);
        }
        if (asked.isEmpty()) return;
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
        fragment.requestPermissions(asked.toArray(new String[0]), 1);
        activity = null;
    }

    public static class RequestFragment extends Fragment {
        OnPermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) callback.onRequestAllow(permissions[i]);
                else if (shouldShowRequestPermissionRationale(permissions[i])) callback.onRequestRefuse(permissions[i]);
                else callback.onRequestNoAsk(permissions[i]);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
