/*
 * Exposes an expansion-file download to a native activity as a state code and byte counts that
 * callers poll. Setup stores the activity, builds the library stub and starts the download service
 * only when a download is needed. Connect then binds the stub and registers resume and stop hooks,
 * and DisConnect or Release undoes both. Every step runs through runOnMainLoop, which hands work
 * to the activity's main loop and reads the outcome from the shared taskResult field. Library
 * callbacks write the state and progress fields that the three getters return.
 */
package com.Cytatra.lxp.expansion;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Messenger;

import com.Cytatra.lxp.lxpEventData;
import com.Cytatra.lxp.lxpHelper;
import com.Cytatra.lxp.lxpNativeActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * 拡張ダウンロード用の通知コールバック.
 * 
 */
public class lxpExpansionDownloadClient implements IDownloaderClient {
    /**
     * ステータス.
     */
    private int state = 0;

    /**
     * アクティビティ.
     */
    private lxpNativeActivity activity = null;

    /**
     * 通知サービス.
     */
    private IDownloaderService service = null;

    /**
     * 通知スタブ.
     */
    private IStub stub = null;

    /**
     * 合計ダウンロードバイト数.
     */
    private long progressTotal = 0;

    /**
     * 現在のダウンロードバイト数.
     */
    private long progressNow = 0;

    /**
     * 結果値.
     */
    private boolean taskResult= false;

    /**
     * 接続状態.
     */
    private boolean connected = false;

    /**
     * イベント通知の接続データ.
     */
    private lxpEventData eventData = new lxpEventData();

    /**
     * コンストラクタ.
     */
    public lxpExpansionDownloadClient() {
        // The handlers below get this object back through param and cast it, rather than reading
        // the enclosing instance.
        this.eventData.param = this;
        this.eventData.onResume = new lxpEventData.EventOnResume() {
            public void run(Object param) {
                lxpExpansionDownloadClient owner = (lxpExpansionDownloadClient)param;
                // Resume only calls Retry between a successful Connect and DisConnect, so
                // returning to the activity restarts the service if the download is still
                // required.
                if ( owner.connected ) {
                    owner.Retry();
                }
            }
        };

        this.eventData.onStop = new lxpEventData.EventOnStop() {
            public void run(Object param) {
                lxpExpansionDownloadClient owner = (lxpExpansionDownloadClient)param;
                // While connected, an activity stop also stops the download service; the next
                // resume brings it back through Retry.
                if ( owner.connected ) {
                    lxpHelper.StopService(owner.activity, lxpExpansionDownloadService.class);
                }
            }
        };
    }

    /**
     * ステータスの変更.
     */
    private void setState(int f_state) {
        // Only real transitions are logged and stored; reporting the same code again is a no-op.
        if ( this.state != f_state ) {
            lxpHelper.Log("Expansion Download Client State Change ["+this.state+"] ==> ["+f_state+"]");
            this.state = f_state;
        }
    }

    /**
     * 結果値を設定.
     */
    private void setTaskResult(boolean f_result) {
        this.taskResult = f_result;
    }

    /**
     * メイン処理で関数起動.
     */
    private boolean runOnMainLoop(lxpHelper.IntrTask _task) {
        // Cleared first, so a task that never calls setTaskResult, or that exits through its catch
        // block, yields false. The value read afterwards is whatever the task wrote before
        // RunMainLoopSync returned.
        this.taskResult = false;
        lxpHelper.RunMainLoopSync(this.activity, _task);
        return this.taskResult;
    }

    /**
     * 接続処理.
     */
    public boolean Connect() {
        // Setup creates the stub, so calling Connect before Setup returns false without touching
        // the main loop.
        if ( this.stub == null ) {
            return false ;
        }

        return runOnMainLoop(new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
        public void run(Object owner, Object param) {
            lxpExpansionDownloadClient my = (lxpExpansionDownloadClient)owner;
            // The stub is connected before eventData is registered, so the resume and stop hooks
            // only ever see a connected client.
            my.stub.connect(my.activity);
            my.activity.RegistEvent(my,my.eventData);
            my.connected = true;
            my.setTaskResult(true);
        }}));
    }

    /**
     * 切断処理.
     */
    public boolean DisConnect() {
        if ( this.stub == null ) {
            return false ;
        }

        return runOnMainLoop(new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
        public void run(Object owner, Object param) {
            lxpExpansionDownloadClient my = (lxpExpansionDownloadClient)owner;
            my.stub.disconnect(my.activity);
            my.activity.RemoveEvent(my);
            // Disconnecting also stops the download service instead of only unbinding from it.
            lxpHelper.StopService(my.activity, lxpExpansionDownloadService.class);
            my.connected = false;
            my.setTaskResult(true);
        }}));
    }

    /**
     * 情報取得.
     */
    public long GetProgressNow() { return this.progressNow; }

    /**
     * 情報取得.
     */
    public long GetProgressTotal() { return this.progressTotal; }

    /**
     * 情報取得.
     */
    public int GetState() { return this.state; }

    /**
     * 解放処理.
     */
    public void Release() {
        // Release is DisConnect with its result dropped.
        DisConnect();
    }

    /** 
     * リトライ処理.
     */
    public boolean Retry() {
        // Works only between Connect and DisConnect; the onResume hook checks the same flag.
        if ( this.stub == null || this.connected == false ) {
            return false ;
        }

        // Reset before the restart, so polled state reads 0 until the service reports again.
        this.state = 0;
        return runOnMainLoop(new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
        public void run(Object owner, Object param) {
            lxpExpansionDownloadClient my = (lxpExpansionDownloadClient)owner;
        
            try {
                Intent intent = new Intent(my.activity, my.activity.getClass());
                PendingIntent pIntent = PendingIntent.getActivity(my.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(my.activity, pIntent, lxpExpansionDownloadService.class);

                // A false result is ambiguous. It can mean the client was not connected,
                // NO_DOWNLOAD_REQUIRED was returned, or the start call threw. Only the
                // download-needed case reconnects the stub and returns true.
                if ( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED ) {
                    my.stub.connect(my.activity);
                    my.setTaskResult(true);
                }
            } 
            catch (Exception e) {
                lxpHelper.LogError(e.toString());
                e.printStackTrace();
            }
        }}));
    }

    /**
     * セットアップ.
     */
    public boolean Setup(lxpNativeActivity _activity) {
        // Stored before the task runs, because the task and every later method reach the activity
        // through this field.
        this.activity = _activity;
        this.state = 0;

        return runOnMainLoop(new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
        public void run(Object owner, Object param) {
            lxpExpansionDownloadClient my = (lxpExpansionDownloadClient)owner;
            // Connect, Retry and onServiceConnected all use this stub, so Setup has to run before
            // any of them.
            my.stub = DownloaderClientMarshaller.CreateStub(my, lxpExpansionDownloadService.class);

            try {
                // ダウンロードが必要ならダウンロードサービスを開始
                // （不要な場合は NO_DOWNLOAD_REQUIRED が返ってくる）
                Intent intent = new Intent(my.activity, my.activity.getClass());
                PendingIntent pIntent = PendingIntent.getActivity(my.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(my.activity, pIntent, lxpExpansionDownloadService.class);

                // True only in the download-needed case. Setup never connects the stub, so Connect
                // must follow before progress arrives.
                if ( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED ) {
                    my.setTaskResult(true);
                }
            } 
            catch (Exception e) {
                lxpHelper.LogError(e.toString());
                e.printStackTrace();
            }            
        }}));
    }

    /**
     * 進捗通知をコール.
     */
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Until the first callback, both progress getters return 0.
        this.progressTotal = progress.mOverallTotal;
        this.progressNow = progress.mOverallProgress;
    }

    /**
     * ステータス通知をコール.
     */
    public void onDownloadStateChanged(int newState) {
        setState(newState);
    }

    /**
     * サービス接続通知をコール.
     */
    public void onServiceConnected(Messenger m) {
        this.service = DownloaderServiceMarshaller.CreateProxy(m);
        // Gives the service the stub's messenger so its progress and state callbacks reach this
        // client. This needs the stub that Setup created.
        this.service.onClientUpdated(this.stub.getMessenger());
    }
}
