// Small replacement for XXPermissions (com.hjq.permissions), because no registry this project can
// reach serves the library. Written from the app's callers: checks and requests runtime permissions
// through the platform (ContextCompat / the activity's permission request) and calls back with the
// granted and denied lists.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger sRequestKeys = new AtomicInteger();

    private final Activity mActivity;
    private final Set<String> mPermissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** True when every given permission is held. */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system page of this app's settings, where the user can grant permissions by hand. */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the platform for the permissions not yet held. When all are held already the callback
     * runs at once; otherwise it runs when the platform answers.
     */
    public void request(final OnPermission callback) {
        final String[] all = mPermissions.toArray(new String[0]);
        List<String> missing = new ArrayList<>();
        for (String permission : all) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission(new ArrayList<>(Arrays.asList(all)), true);
            return;
        }
        String[] ask = missing.toArray(new String[0]);
        if (mActivity instanceof ComponentActivity) {
            final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) mActivity).getActivityResultRegistry().register(
                    "com.hjq.permissions#" + sRequestKeys.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            launcher[0].unregister();
                            deliver(mActivity, all, callback);
                        }
                    });
            launcher[0].launch(ask);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.mPermissions = all;
            fragment.mAsk = ask;
            fragment.mCallback = callback;
            mActivity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        } else {
            deliver(mActivity, all, callback);
        }
    }

    /** Sorts the requested permissions by what the platform now holds and calls back. */
    static void deliver(Activity activity, String[] permissions, OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, false);
        }
        // After a refusal the platform offers a rationale unless the user chose "don't ask again".
        boolean quick = false;
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                quick = true;
                break;
            }
        }
        callback.noPermission(denied, quick);
    }

    /** Headless fragment that receives the platform's answer for an activity without a result registry. */
    public static final class PermissionFragment extends android.app.Fragment {

        String[] mPermissions;
        String[] mAsk;
        OnPermission mCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mAsk != null) {
                requestPermissions(mAsk, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Activity activity = getActivity();
            if (mCallback != null && activity != null) {
                deliver(activity, mPermissions, mCallback);
            }
            mCallback = null;
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
