/*
 * Base activity for runtime permission requests. checkPermissions takes the list from the app's
 * own manifest, keeps the dangerous-level entries, and asks for those not yet granted. The system
 * answer comes back through onRequestPermissionsResult. That method filters it to the granted
 * names and passes them to onPermissionsGranted, which subclasses override. Denied permissions are
 * not reported, and a result with none granted calls nothing.
 */
package com.zalrabex.read.view.actvitity

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

/**
 * Checks the runtime permissions the manifest asks for and reports the granted ones to
 * onPermissionsGranted.
 */
open class PermissionActivity : AppCompatActivity() {

    /**
     * True when every runtime permission of the manifest is granted. Otherwise, with request set,
     * asks for the missing ones under REQUEST_CODE.
     */
    fun checkPermissions(request: Boolean): Boolean {
        // The list is checked again on every call, so a permission revoked in settings shows up as
        // missing.
        val missing = runtimePermissions().filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // Also true when the manifest has no dangerous permissions, since the missing list is then
        // empty.
        if (missing.isEmpty()) return true
        if (request) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_CODE)
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only indexes that exist in grantResults are read; an interrupted request can return
        // shorter or empty arrays.
        val granted = permissions.filterIndexed { i, _ ->
            i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
        }
        if (granted.isNotEmpty()) {
            // requestCode is passed on unchanged, so a subclass can tell REQUEST_CODE apart from
            // its own requests.
            onPermissionsGranted(requestCode, granted)
        }
    }

    /**
     * Called with the permissions granted by a request.
     */
    open fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * The manifest's permissions of the dangerous level. One the system does not know cannot be
     * asked for, so it is left out.
     */
    private fun runtimePermissions(): List<String> {
        val requested = try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package, or a null requestedPermissions when the app declares none, gives
            // an empty list.
            null
        } ?: return emptyList()
        return requested.filter {
            try {
                // protectionLevel can carry flag bits above the base level. Masking with
                // PROTECTION_MASK_BASE leaves only the level for the comparison.
                val level = packageManager.getPermissionInfo(it, 0).protectionLevel
                (level and PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 123
    }
}
