/*
 * Static helpers that check runtime permissions and request the missing ones in one batch.
 * checkPermission treats any device below API 21 as granted, and the location check requires both
 * coarse and fine. requestAllDeniedPermission walks a fixed set of permissions, collects each one
 * that is missing into a single list, and issues one request with request code 0, so the caller's
 * result handler gets them all together.
 */
package ru.meltavan.customerclient.presentation.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionHelper
{
    public static boolean checkPermission(Context activity, String permission)
    {
        // Below Lollipop the check returns true without asking the context at all.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean isLocationPermissionGranted(Context context)
    {
        return AppPermissionHelper.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && AppPermissionHelper.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean requestAllDeniedPermission(Activity activity)
    {
        List<String> requestedPermissions = new ArrayList<>();

        /* Location permission */
        boolean isPermissionGranted = checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) && checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if( ! isPermissionGranted)
        {
            requestedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        /* Account permission */
        if( ! checkPermission(activity, Manifest.permission.GET_ACCOUNTS))
        {
            requestedPermissions.add(Manifest.permission.GET_ACCOUNTS);
        }

        /* Storage permission */
        if( ! checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // READ_EXTERNAL_STORAGE is added only from API 16, and only when write access is also
            // missing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        /* Phone state permission */
        if( ! checkPermission(activity, Manifest.permission.READ_PHONE_STATE))
        {
            requestedPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        /* Contacts permission */
        if( ! checkPermission(activity, Manifest.permission.READ_CONTACTS))
        {
            requestedPermissions.add(Manifest.permission.READ_CONTACTS);
        }

        /* SMS permission */
        if( ! checkPermission(activity, Manifest.permission.READ_SMS))
        {
            requestedPermissions.add(Manifest.permission.READ_SMS);
        }

        // Returns true when a request was sent: if only READ_SMS is missing, the array is
        // [READ_SMS] and the result arrives under code 0; false means nothing was missing.
        if(requestedPermissions.size() > 0)
        {
            ActivityCompat.requestPermissions(activity, requestedPermissions.toArray(new String[requestedPermissions.size()]), 0);
            return true;
        }

        return false;
    }
}
