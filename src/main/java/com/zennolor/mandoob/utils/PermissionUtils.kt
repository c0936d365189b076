package com.zennolor.mandoob.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

/**
 * isSdkNewerThan is strict, so it is false on the given version itself; hasPermissions is true for
 * an empty array.
 */
object PermissionUtils {
    /**
     * Both are needed: hasPermissions is true only when every entry is granted.
     */
    val GPS_PERMISSION = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val IMAGE_PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** True when the device's SDK is newer than the given one. */
    fun isSdkNewerThan(version: Int): Boolean = Build.VERSION.SDK_INT > version

    /** True when every permission given is granted. */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
