/*
 * Configures the library's download service: lxpHelper supplies the public key and salt, and
 * alarms are routed to lxpExpansionDownloadReceiver by class name.
 */
package com.Cytatra.lxp.expansion;

import com.Cytatra.lxp.lxpHelper;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * 拡張ダウンロード用のサービス.
 * 
 */
public class lxpExpansionDownloadService extends DownloaderService {
    /**
     * 公開鍵を取得.
     */
    @Override
    public String getPublicKey() {
        return lxpHelper.GetRsaPublicKey();
    }

    /**
     * ソルトを取得.
     */
    @Override
    public byte[] getSALT() {
        return lxpHelper.GetSalt();
    }

    /**
     * アラームレシーバのクラス名を取得.
     */
    @Override
    public String getAlarmReceiverClassName() {
        // Returned by name so that alarm broadcasts reach the receiver that restarts this service.
        return lxpExpansionDownloadReceiver.class.getName();
    }
}
