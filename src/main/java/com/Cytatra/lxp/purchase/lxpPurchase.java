/*
 * Turns billing requests from a native activity into calls on a helper object, and turns each
 * asynchronous outcome into a notice that callers poll. Until Setup creates the helper, every
 * Request method returns false and both queues ignore additions. Each request builds a listener
 * that adds itself to requestQueue on construction and removes itself when its callback fires. The
 * callback then queues a NoticeData with a status name such as OnInitialize, OnResponseProduct,
 * OnResponsePayment or OnResponseConsume, plus tagged strings. Callers drain results with
 * PopNoticeList, and both queues are locked on this because product queries finish on the executor
 * thread.
 */
package com.Cytatra.lxp.purchase;

import android.content.Intent;
import android.util.Log;

import com.Cytatra.lxp.lxpEventData;
import com.Cytatra.lxp.lxpHelper;
import com.Cytatra.lxp.lxpNativeActivity;
import com.b.a.a.a.f;
import com.b.a.a.a.g;
import com.b.a.a.a.i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金通知.
 */
public class lxpPurchase {
    /**
     * イベント通知の接続データ.
     */
    private lxpEventData eventData = null;

    /**
     * アクティビティ.
     */
    private lxpNativeActivity activity = null;

    /**
     * ヘルパー.
     */
    private com.b.a.a.a.d helper = null;

    /**
     * セットアップ完了フラグ.
     */
    private boolean setupDone = false;

    /**
     * 通知キュー.
     */
    private LinkedList<NoticeData> noticeQueue = new LinkedList<NoticeData>();

    /**
     * リクエストキュー.
     */
    private LinkedList<Object> requestQueue = new LinkedList<Object>();

    /**
     * リクエストをキューに追加.
     */
    private void addRequest(Object _request) {
        // Before Setup or after Release the listener is not tracked, so GetRequestNum does not
        // count it.
        if ( !this.isHelperReady() ) {
            return;
        }

        synchronized(this) {
            // The listener classes do not override equals, so contains compares identity and only
            // the very same object is skipped.
            if ( requestQueue.contains(_request) == false ) {
                this.requestQueue.add(_request);
            }
        }
    }

    /**
     * 通知をキューに追加.
     */
    private void addNotice(String _status, boolean _result, String... _paramators) {
        // Notices raised while the helper is null, such as a callback arriving after Release, are
        // dropped without a trace.
        if ( !this.isHelperReady() ) {
            return;
        }

        synchronized(this) {
            // With no extra arguments the varargs array is empty, not null. OnInitialize notices,
            // for example, carry a zero-length f_paramators.
            NoticeData data = new NoticeData();
            data.f_status = _status;
            data.f_result = _result;
            data.f_paramators = _paramators;
            // addLast here and removeFirst in PopNoticeList keep notices in arrival order.
            noticeQueue.addLast(data);
        }

    }

    /**
     * ヘルパーが生成済みか判定.
     */
    private boolean isHelperReady() {
        return ( this.helper != null );
    }

    /**
     * リクエストをキューから削除.
     */
    private void removeRequest(Object _request) {
        if ( !this.isHelperReady() ) {
            return;
        }

        synchronized(this) {
            // remove(Object) drops only the first matching entry, and a listener that is not
            // present is a no-op.
            if ( requestQueue.contains(_request) == true ) {
                this.requestQueue.remove(_request);
            }
        }
    }

    /**
     * 通知データを保存.
     */
    public class NoticeData {
        /**
         * 実行ステータス
         */
        public String f_status = null;

        /**
         * 実行結果
         */
        public boolean f_result = false;

        /**
         * 拡張パラメータ
         */
        public String[] f_paramators = null;

        /**
         * コンストラクタ
         */
        public NoticeData() { }

        /**
         * ステータス取得
         */
        public String GetStatus() { return f_status; }

        /**
         * 結果取得
         */
        public boolean GetResult() { return f_result; }

        /**
         * 拡張パラメータ取得
         */
        public String[] GetParamators() { return f_paramators; }
    };

    /**
     * 商品情報取得用のスレッド.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * コンストラクタ.
     */
    public lxpPurchase() {
        // Each instance gets its own eventData, and Setup registers it with the activity, so
        // activity results reach this object only after Setup.
        this.eventData = new lxpEventData();
        this.eventData.param = this;
        this.eventData.onActivityResult = new lxpEventData.EventOnActivityResult() {
            public void run(Object param, int requestCode, int f_resultCode, Intent data) {
                lxpHelper.Log("lxpPurchase[onActivityResult]: Start");

                lxpPurchase owner = (lxpPurchase)param;
                // After Release the helper is null, and results are ignored with neither branch
                // running.
                if ( owner.helper != null ) {
                    // The helper sees every activity result first; a true return is only logged.
                    if (!owner.helper.a(requestCode, f_resultCode, data)) {
                        // ヘルパーで処理されなかった場合
                        owner.activity.ReserveCancelCallParentActivityResult();
                    }
                    else {
                        lxpHelper.Log("lxpPurchase[onActivityResult]: handled by IABUtil.");
                    }
                }

                lxpHelper.Log("lxpPurchase[onActivityResult]: End");
            }
        };
    }

    /**
     * 通知数を取得.
     */
    public int GetNoticeNum() {
        // Locked because listeners on the executor thread add notices while the native side polls.
        synchronized (this) {
            return this.noticeQueue.size();
        }

    }

    /**
     * リクエスト数を取得.
     */
    public int GetRequestNum() {
        synchronized(this) {
            return this.requestQueue.size();
        }

    }

    /**
     * 通知情報を取得.
     */
    public NoticeData[] PopNoticeList() {
        // Drains the whole queue under one lock, oldest first. With three queued notices it
        // returns a three-element array and leaves the queue empty; with none it returns null
        // rather than an empty array.
        synchronized(this) {
            NoticeData[] list = null;
            if ( this.noticeQueue.size() > 0 ) {
                list = new NoticeData[noticeQueue.size()];
                for(int i=0; i < list.length; ++i) {
                    list[i] = noticeQueue.removeFirst();
                }
            }
            
            return list;
        }
    }

    /**
     * 解放処理.
     */
    public void Release() {
        this.activity.RemoveEvent(this);

        if ( this.helper != null ) {
            this.helper.a();
        }

        // Returns the object to its pre-Setup state: Request methods return false and queue
        // additions are ignored until Setup runs again.
        this.setupDone = false;
        this.helper = null;
        this.activity = null;
    }

    /**
     * コンシューム用の在庫取得通知
     */
    private class InventoryQueryListener implements com.b.a.a.a.d.e {
        lxpPurchase owner = null;
        List<String> skus = null;
        
        // 消費していない購入済み商品を取得する
        public InventoryQueryListener(lxpPurchase owner, List<String> skus) {
            // Registering in the constructor marks the request pending before the helper call that
            // receives this listener starts.
            this.owner = owner;
            this.skus = skus;
            owner.addRequest(this);
        }

        /**
         * 在庫取得イベント通知関数
         */
        public void a(com.b.a.a.a.e result, f inventory) {
            // Removed first, so the pending count drops even when the callback ends in an error
            // notice.
            owner.removeRequest(this);
            lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: Start");
            
            // エラー
            if ( result.d() ) {
                lxpHelper.LogError(result.b());
                owner.addNotice("OnResponseConsume",false,"<other>");
            }
            // 成功
            else {
                List<g> purchases = new ArrayList<g>();
                for (String _sku : skus) {
		            // Only requested SKUs for which inventory.c returns true are collected. A list
		            // mixing owned and unowned SKUs consumes just the owned ones, without
		            // reporting the rest.
		            if ( inventory.c(_sku) ) {
                        purchases.add(inventory.b(_sku));
                    }
		        }

                // 削除するアイテムがある場合は削除する
                if ( purchases.size() > 0 ) {
                    lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: Success");
                    // This path queues no notice itself; the final OnResponseConsume comes later
                    // from ConsumeFinishedListener.
                    owner.helper.a(purchases, new ConsumeFinishedListener(owner));
                }
                // 無い場合はすでに消費済み
                else {
                    lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: Result Empty");
                    // If none of the requested SKUs is owned, the consume fails with
                    // <already_consume> and the helper is never called.
                    owner.addNotice("OnResponseConsume",false,"<already_consume>");
                }

                lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: End");
            }
        }
    }

    /**
     * 消費イベント通知
     */
    private class ConsumeFinishedListener implements com.b.a.a.a.d.b {
        lxpPurchase owner = null;
        
        public ConsumeFinishedListener(lxpPurchase owner) {
            this.owner = owner;
            owner.addRequest(this);
        }

        /**
         * 消費イベント通知関数
         */
        public void a(List<g> purchases, List<com.b.a.a.a.e> results) {
            owner.removeRequest(this);
            lxpHelper.Log("lxpPurchase[onConsumeMultiFinished]: Start");

            // 失敗
            if ( purchases == null || results == null ) {
                // A null list on either side counts as a total failure tagged <other>.
                owner.addNotice("OnResponseConsume",false,"<other>");
            }
            // 成功
            else {
                // 成功したものを返す
                List<String> result_param = new ArrayList<String>();
                
                // Both lists are read in parallel by index, so results.get(i) must describe
                // purchases.get(i).
                for( int i = 0; i < purchases.size(); ++i ) {
                    g _purchase = purchases.get(i);
                    com.b.a.a.a.e _result = results.get(i);

                    // 失敗
                    if ( _result.d() ) {
                        // Failed items are left out of the notice with no per-item error.
                        continue;
                    }

                    // 成功
                    result_param.add("[sku]"+_purchase.c());
                    result_param.add("[purchase_token]"); // 消費したので削除されている
                    // Each consumed item adds three entries, for SKU coin100: [sku]coin100, a bare
                    // [purchase_token] tag and [status]-1. This matches the shape
                    // ProductQueryListener uses for unowned items.
                    result_param.add("[status]-1");
                }

                // 有効なデーターがあるなら成功
                if ( result_param.size() > 0 ) {
                    lxpHelper.Log("lxpPurchase[onConsumeMultiFinished]: Success");
                    // With two purchases of which only the first succeeds, result_param holds
                    // three entries and a successful notice is queued. If none succeed, the notice
                    // fails with <already_consume>.
                    owner.addNotice("OnResponseConsume",true, result_param.toArray(new String[0]));
                }
                // 成功したものが一つも無かったらすでに消費済み
                else {
                    lxpHelper.LogError("lxpPurchase[onConsumeMultiFinished]: Result Empty");
                    owner.addNotice("OnResponseConsume",false,"<already_consume>");
                }

                lxpHelper.Log("lxpPurchase[onConsumeMultiFinished]: End");
            } 
        }
    }

    /**
     * 消費処理.
     */
    public boolean RequestConsume(final String[] _product_list) {
        // Before Setup this returns false without logging.
        if ( this.isHelperReady() == false ) {
            return false;
        }
        lxpHelper.Log("lxpPurchase[RequestConsume]: Start");

        // 取得値
        boolean bReturn = false;

        // Null
        if ( _product_list == null ) {
            lxpHelper.LogError("lxpPurchase[RequestConsume]: null _product_list");
        }
        // Empty
        else if ( _product_list.length <= 0 ) {
            lxpHelper.LogError("lxpPurchase[RequestConsume]: product_list is zero");
        }
        // 処理実行
        else {
            // Returns whatever RunMainLoopSync returns; the consume outcome itself only appears
            // later as an OnResponseConsume notice.
            bReturn = lxpHelper.RunMainLoopSync(this.activity, new lxpHelper.IntrTask(this, _product_list, new lxpHelper.IntrRun() {
                public void run(Object param, Object args) {
                    lxpPurchase owner = (lxpPurchase)param;
                    String[] _product_list = (String[])args;

                    final List<String> skus = Arrays.asList(_product_list);
                    // Java evaluates arguments first, so InventoryQueryListener is already in
                    // requestQueue when the helper call begins.
                    owner.helper.a(true, skus, new InventoryQueryListener(owner,skus));
                }
            }));

            lxpHelper.Log("lxpPurchase[RequestConsume]: End");
        }

        return bReturn;
    }

    
    /**
     * 課金処理.
     */
    public boolean RequestPayment(final String _product_id) {
        if ( this.isHelperReady() == false ) {
            return false;
        }
        lxpHelper.Log("lxpPurchase[RequestPayment]: Start");

        // 取得値
        boolean bReturn = false;

        // Null
        if ( _product_id == null ) {
            lxpHelper.LogError("lxpPurchase[RequestPayment]: null product _product_id");
        }
        // 処理実行
        else {
            // Only null is rejected here; an empty id goes to the helper as is.
            bReturn = lxpHelper.RunMainLoopSync(this.activity, new lxpHelper.IntrTask(this, _product_id, new lxpHelper.IntrRun() {
                public void run(Object param, Object args) {
                    lxpPurchase owner = (lxpPurchase)param;
                    // The listener keeps this id so it can compare it with the SKU of the returned
                    // purchase.
                    final String product_id = (String)args;
                    // 通常の購入処理
                    owner.helper.a(owner.activity, product_id, 0, new PurchaseFinishedListener(owner,product_id));
                }
            }));

            lxpHelper.Log("lxpPurchase[RequestPayment]: End");
        }

        return bReturn;
    }

    /**
     * 課金イベント通知
     */
    private class PurchaseFinishedListener implements com.b.a.a.a.d.c {
        lxpPurchase owner = null;
        String sku = null;

        public PurchaseFinishedListener(lxpPurchase owner, String sku) {
            this.owner = owner;
            this.sku = sku;
            owner.addRequest(this);
        }

        /**
         * 課金イベント通知関数
         */
        public void a(com.b.a.a.a.e result, g purchase) {
            owner.removeRequest(this);

            lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: Start");
            // The specific codes below are tested before result.d(). So -1005 and 3 yield
            // <cancelled> and 7 yields <already_payment>, rather than the generic <other>.
            lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: Result >> " + "Responce(" + result.a() + ")[" + result + "] Purchase(" + purchase + ")");

            // キャンセル扱いの場合
            if (result.a() == -1005 || result.a() == 3 ) {
                owner.addNotice("OnResponsePayment",false,"<cancelled>");
                
            }
            // すでに購入している場合
            else if ( result.a() == 7 ) {
                owner.addNotice("OnResponsePayment",false,"<already_payment>");                
            }
            // エラー
            else if ( result.d() ) {
                lxpHelper.LogError(result.b());
                owner.addNotice("OnResponsePayment",false,"<other>");
            }
            // 成功
            else {
                // skuが異なっていた場合は、表示するだけにする
                if ( !this.sku.equals(purchase.c()) ) {
                    // A SKU mismatch is only logged. The notice still succeeds and reports the
                    // purchase's own SKU, not the requested one.
                    lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: getSku >> " + purchase.c());
                    lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: f_sku_id >> " + this.sku);
                }

                lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: Json >> " + purchase.f());
                lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: Signature >> " + purchase.g());

                List<String> result_param = new ArrayList<String>();
                // A successful payment carries six tagged entries in fixed order: sku, status,
                // purchase_token, signature, order_id and original_json.
                result_param.add("[sku]"+purchase.c());
                result_param.add("[status]"+purchase.d());
                result_param.add("[purchase_token]"+purchase.e());
                result_param.add("[signature]"+purchase.g());
                result_param.add("[order_id]"+purchase.b());
                result_param.add("[original_json]"+purchase.f());

                lxpHelper.Log("lxpPurchase[onIabPurchaseFinished]: End");
                owner.addNotice("OnResponsePayment",true, result_param.toArray(new String[0]));                
            }
        }
    }

    /**
     * 商品情報取得通知
     */
    private class ProductQueryListener implements com.b.a.a.a.d.e {
        lxpPurchase owner = null;
        List<String> skus = null;

        // 売り物をチェックする
        public ProductQueryListener(lxpPurchase owner, List<String> skus) {
            this.owner = owner;
            this.skus = skus;
            // This listener is constructed on the executor thread by RequestProduct, so its
            // addRequest and removeRequest both run off the main loop.
            owner.addRequest(this);
        }

        /**
         * 情報取得イベント通知関数
         */
        public void a(com.b.a.a.a.e result, f inventory) {
            owner.removeRequest(this);
            lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: Start");

            // RequestProduct's exception path also arrives here, with a null inventory and the
            // exception's result.
            if ( result.d() ) {
                lxpHelper.LogError(result.b());
                owner.addNotice("OnResponseProduct",false,"<other>");
            }

            // 成功
            else {
                // 成功したものを返す
                List<String> result_param = new ArrayList<String>();
                
                for (String _sku : skus) {
		            // Only SKUs for which inventory.d returns true are reported; other SKUs are
		            // left out without an error.
		            if ( inventory.d(_sku) ) {
                        i pro = inventory.a(_sku);

                        // 拡張値の取得
                        JSONObject json = null;
                        try {
                            json = new JSONObject(pro.toString().substring(11));
                        } catch (JSONException e) {
                        }
                        // amount keeps the raw price_amount_micros text from the parsed JSON,
                        // while price_amount below is computed from pro.e().
                        String amount = json.optString("price_amount_micros");
                        String price = pro.b();
                        String title = pro.c();
                        String desc = pro.d();
                        // Divided by 1000000, so a value of 1990000 becomes 1.99, and
                        // Double.toString later renders it as "1.99".
                        double price_amount = Double.valueOf(pro.e())/1000000d;
                        String currency_code = pro.f();

                        // Each reported SKU adds nine entries: sku, name, desc, price, amount,
                        // price_amount and currency_code, then purchase_token and status.
                        result_param.add("[sku]"+_sku);
                        result_param.add("[name]"+title);
                        result_param.add("[desc]"+desc);
                        result_param.add("[price]"+price);
                        result_param.add("[amount]"+amount);
                        result_param.add("[price_amount]"+Double.toString(price_amount));
                        result_param.add("[currency_code]"+currency_code);

                        // 購入済みかのチェック
                        if ( inventory.c(_sku) ) {
                            // 購入済み
                            g purchase = inventory.b(_sku);
                            // Owned items report the purchase's own token and status.
                            result_param.add("[purchase_token]"+purchase.e());
                            result_param.add("[status]"+purchase.d());
                        }
                        else {
                            // 未購入
                            result_param.add("[purchase_token]");
                            // Unowned items get an empty token and status -1, the same pair a
                            // consumed item reports.
                            result_param.add("[status]-1");
                        }
                    }
		        }

                // 有効なデーターがあるなら成功
                if ( result_param.size() > 0 ) {
                    lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: Success");
                    owner.addNotice("OnResponseProduct",true, result_param.toArray(new String[0]));
                }
                // 一つも無かったら空として通知
                else {
                    lxpHelper.LogError("lxpPurchase[onQueryInventoryFinished]: Result Empty");
                    // Unlike consume, an empty result still counts as success, so a true
                    // OnResponseProduct may carry only <empty>.
                    owner.addNotice("OnResponseProduct",true,"<empty>");
                }

                lxpHelper.Log("lxpPurchase[onQueryInventoryFinished]: End");
            }
        }
    }
 
    /**
     * 情報まとめ取得処理.
     */
    public boolean RequestProduct(final String[] skus) {
        if ( this.isHelperReady() == false ) {
            return false;
        }
        lxpHelper.Log("lxpPurchase[RequestProduct]: Start");

        // 取得値
        boolean bReturn = false;

        // Null
        if ( skus == null ) {
            lxpHelper.LogError("lxpPurchase[RequestProduct]: null _product_list");
        }
        // Empty
        else if ( skus.length <= 0 ) {
            lxpHelper.LogError("lxpPurchase[RequestProduct]: product_list is zero");
        }
        // 処理実行
        else {
            // 別スレッドで在庫を同期取得し、結果をリスナーに渡す
            executor.submit(new Runnable(){
	            // Runs on the single-thread executor rather than the main loop. Product queries
	            // therefore finish one at a time in submission order, and the caller is not held
	            // up.
	            public void run() {
                    Log.d("***","************START ");
                    final List<String> sskus = Arrays.asList(skus);

                    // Created before the query, so the request counts as pending while it runs.
                    // Its callback is then invoked directly on this thread.
                    ProductQueryListener trash = new ProductQueryListener(lxpPurchase.this, sskus);

                    // Starts as a code-0 result. If the query throws, the exception's result
                    // replaces it and inventory stays null.
                    com.b.a.a.a.e result = new com.b.a.a.a.e(0, "Inventory refresh successful.");
                    f inventory = null;

                    try {
                        inventory = lxpPurchase.this.helper.a(true, sskus);
                    } catch (com.b.a.a.a.c ex) {
                        result = ex.a();
                    }
		            
                    trash.a(result,inventory);

                    Log.d("***","************END ");
                }
	        });


            // True means the query was queued, not that it succeeded; the outcome arrives as an
            // OnResponseProduct notice.
            bReturn = true;
            lxpHelper.Log("lxpPurchase[RequestProduct]: End");
        }

        return bReturn;
    }

    /**
     * Setup処理イベント通知.
     */
    private class SetupFinishedListener implements com.b.a.a.a.d.d_2 {
        lxpPurchase owner = null;

        public SetupFinishedListener(lxpPurchase owner) {
            this.owner = owner;
            owner.addRequest(this);
        }

        /**
         * セットアップ完了通知関数
         */
        public void a(com.b.a.a.a.e result) {
            owner.removeRequest(this);

            lxpHelper.Log("lxpPurchase[onIabSetupFinished]: Start");

            // error
            if (result.d() ) {
                // OnInitialize notices carry no extra strings; only the boolean separates failure
                // from success.
                owner.addNotice("OnInitialize",false);
            }
            // success
            else {
                owner.addNotice("OnInitialize",true);
                // Set only on success. After a failure RequestStartSetup tries again, while after
                // success it returns true without calling the helper.
                owner.setupDone = true;
            }

            lxpHelper.Log("lxpPurchase[onIabSetupFinished]: End");
        }
    }

    /**
     * セットアップ要求.
     */
    public boolean RequestStartSetup() {
        if ( this.isHelperReady() == false ) {
            return false;
        }
        lxpHelper.Log("lxpPurchase[RequestStartSetup]: Start");

        // 取得値
        boolean bReturn = true;
        // Once setupDone is set, this returns true immediately and queues no new OnInitialize
        // notice.
        if ( this.setupDone == false ) {
            bReturn = lxpHelper.RunMainLoopSync(this.activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
                public void run(Object param, Object args) {
                    lxpPurchase owner = (lxpPurchase)param;
                    try {
                        // The listener registers itself as pending before the helper call starts.
                        owner.helper.a(new SetupFinishedListener(owner));
                    } 
                    catch (Exception e) {
                    }
                }
            }));
        }

        lxpHelper.Log("lxpPurchase[RequestStartSetup]: End");
        return bReturn;
    }

    /**
     * セットアップ要求.
     */
    public boolean Setup(lxpNativeActivity _activity) {
        // Stored first, because the task reads the activity through this field to build the helper
        // and register eventData.
        this.activity = _activity;

        boolean bAnswer = false;
        try {
            bAnswer = lxpHelper.RunMainLoopSync(this.activity, new lxpHelper.IntrTask(this, null, new lxpHelper.IntrRun() {
                public void run(Object param, Object args) {
                    lxpPurchase owner = (lxpPurchase)param;

                    // The helper is built here with the activity and the key from
                    // lxpHelper.GetRsaPublicKey. Its existence is what isHelperReady and every
                    // Request method check.
                    owner.helper = new com.b.a.a.a.d(owner.activity, lxpHelper.GetRsaPublicKey());
                    owner.helper.a(lxpHelper.IsDebugMode());
                    // Registering eventData here is what routes onActivityResult into this object.
                    owner.activity.RegistEvent(owner,owner.eventData);
                }
            }));
        } 
        catch(Exception e) {
            // An exception while running the task leaves bAnswer false.
            lxpHelper.LogError(e.toString());
        }

        return bAnswer;
    }

    /**
     * 更新処理.
     */
    public boolean Update() {
        // Does no work of its own; it only reports whether Setup has created the helper and
        // Release has not cleared it.
        return this.isHelperReady();
    }
}
