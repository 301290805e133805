/*
 * Native-backed activity that keeps a static weak reference to the running instance so the static
 * entry points can reach it. On create it also reports the install to SAVerifyInstall and sets
 * full-screen flags. Work is started and then polled. StartPermissionCheck and StartLCheck begin
 * asynchronous steps, and callers read integer outcomes later through GetParmissionStatus and
 * GetLCheckStatus. The permission result callback and the license listener update those fields
 * while holding the activity's monitor. Lifecycle overrides other than onCreate and onDestroy only
 * delegate to the superclass.
 */
package com.Cytatra.LadyLayton;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.Cytatra.LadyLayton.licensing.LicenseListener;
import com.Cytatra.lxp.lxpNativeActivity;

import java.lang.ref.WeakReference;

import tv.superawesome.sdk.advertiser.SAVerifyInstall;

public class LL1Activity extends lxpNativeActivity
{
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    public  static  final   int PERMISSION_CODE_WRITE_EXTERNAL_STORAGE  = 1000;

    /**
     * Codes held in permissionState and returned by the permission getters.
     */
    public  static  final   int PERMISSION_STATUS_NONE          = 0;
    public  static  final   int PERMISSION_STATUS_GRANTED       = 1;
    public  static  final   int PERMISSION_STATUS_DENIED        = 2;
    public  static  final   int PERMISSION_STATUS_DONTS_ASK_AGAIN       = 3;

    /**
     * Null until the first onCreate; a later instance replaces it, and the static methods
     * dereference it.
     */
    public  static  WeakReference<LL1Activity> mCurrentActivity = null;

    /**
     * Replaced on each StartLCheck and stopped in onDestroy.
     */
    private LicenseCheck licenseCheck                           = null;
    private int permissionState                                 = PERMISSION_STATUS_NONE;
    private Toast toast                                         = null;
    /**
     * Set to 0 and then 1 by StartLCheck; the listener sets 2 on allow, 3 or 4 on dontAllow, and 5
     * on applicationError.
     */
    private int licenseStatus                                   = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before anything else so the static methods can find this instance.
        mCurrentActivity = new WeakReference<LL1Activity>(this);
        SAVerifyInstall.getInstance().handleInstall(this, new SAVerifyInstall.Interface() {

            @Override
            public void saDidCountAnInstall(boolean success) {
            }
        });
        // The flags are set before super.onCreate runs.
        SetUIFlag(UI_FLAG_FULL_SCREEN | UI_FLAG_HIDE_CTRL_BAR);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Stops any verification still running before the activity goes away.
        if( null != licenseCheck ) {
            licenseCheck.stopVerification();
            licenseCheck = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     拡張パッケージが使用可能か
     **/
    public static boolean IsObb()
    {
        // Returns true unconditionally.
        return true;
    }

    /**
     パッケージチェック
     **/
    public static boolean PackageCheck( String[] package_ ) {
        // If the weak reference has been cleared, the method returns true without checking
        // anything.
        LL1Activity activity = mCurrentActivity.get();
        if( null != activity ) {

            // getApplicationInfo throws for a package that is not installed; the catch moves on to
            // the next name, and an empty array gives false.
            for( String nextPack_: package_ ) {
                try {
                    activity.getPackageManager().getApplicationInfo(nextPack_, 0);
                    //見つかった場合は即座に抜ける
                    return true;
                } catch( Exception e_ ) {

                }
            }
            return false;
        }
        return true;
    }

    public static void SetShutdownProcess() {
        final LL1Activity activity = mCurrentActivity.get();
        // On the UI thread the task is sent to the back and then the process kills itself, so
        // nothing after killProcess runs.
        activity.runOnUiThread( new Runnable() {
            public void run() {
                activity.moveTaskToBack( true );
                android.os.Process.killProcess( android.os.Process.myPid() );
            }
        });
    }

    public synchronized void StartPermissionCheck(){
        // Reset first, so a poll between the request and its callback reads
        // PERMISSION_STATUS_NONE.
        permissionState = PERMISSION_STATUS_NONE;

        // When the permission is already granted, the status is set at once and no dialog is
        // shown.
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            permissionState = PERMISSION_STATUS_GRANTED;
        } else {
            //パーミッション権限を取得
            requestStoragePermission();
        }
    }

    private void requestStoragePermission(){
        if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_WRITE_EXTERNAL_STORAGE );
        } else {
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_WRITE_EXTERNAL_STORAGE );
        }
    }

    public synchronized int GetParmissionStatus(){
        return permissionState;
    }

    @Override
    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ){
        // Results for other request codes leave permissionState unchanged.
        if( requestCode == PERMISSION_CODE_WRITE_EXTERNAL_STORAGE ) {

            // An empty grantResults array counts as not granted and falls through to the recheck.
            if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                permissionState = PERMISSION_STATUS_GRANTED;
            } else {
                // Rechecks the live state to tell a plain denial from one the user asked not to be
                // asked about again.
                permissionState = GetPermissionCurrentStatus();
            }
        }
    }

    public synchronized int GetPermissionCurrentStatus() {
        int status_;
        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            status_ = PERMISSION_STATUS_GRANTED;
        } else {
            // After a denial, a true rationale means the app may still ask; false maps to the
            // don't-ask-again code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                status_ = PERMISSION_STATUS_DENIED;
            } else {
                status_ = PERMISSION_STATUS_DONTS_ASK_AGAIN;
            }
        }
        return status_;
    }

    public void OpenApplicationSetting(){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK is added to the intent before the settings screen is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void OpenToast( final String text ) {
        final Activity activity = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Cancels the previous toast so a new message replaces it instead of waiting
                // behind it.
                if(null != toast) {
                    //前のものを消す
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     ライセンス認証
     **/
    public synchronized void StartLCheck() {
        licenseStatus = 0;
        // Any earlier verifier is stopped and dropped before a new one is built.
        if( null != licenseCheck ) {
            licenseCheck.stopVerification();
            licenseCheck = null;
        }
        // Status 1 is set before verification starts, so the listener's codes from 2 to 5
        // overwrite it when a result arrives.
        licenseStatus = 1;
        licenseCheck = new LicenseCheck( this );
        licenseCheck.startVerification( new LicenseCallback() );
    }
    public synchronized int GetLCheckStatus() {
        return licenseStatus;
    }

    /**
     * Each callback locks the activity, the same monitor GetLCheckStatus holds, so the poll reads
     * the updated code.
     */
    private class LicenseCallback implements LicenseListener {

        @Override
        public void allow( int reason ) {
            synchronized( LL1Activity.this ) {
                licenseStatus = 2;
            }
        }

        @Override
        public void dontAllow( int reason ) {
            synchronized( LL1Activity.this ) {
                // Reason 291 maps to status 4 and any other reason to 3, so callers can tell the
                // two outcomes apart.
                if ( 291 == reason ) {
                    licenseStatus = 4;
                } else {
                    licenseStatus = 3;
                }
            }
        }

        @Override
        public void applicationError( int errorCode ) {
            synchronized( LL1Activity.this ) {
                licenseStatus = 5;
            }
        }
    }

}
