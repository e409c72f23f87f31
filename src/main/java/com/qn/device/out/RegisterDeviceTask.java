/*
 * Registers one device mac with a server as a background task and reports the outcome through a
 * QNResultCallback as a CheckStatus code and message. doInBackground takes a url, mac and token
 * and passes them to ServerClient.request. It unpacks the reply with YLPacker and reads the "code"
 * field of the resulting JSON. On success the mac is appended to the list handed to the
 * constructor. The callback is called from doInBackground, and onPostExecute then drops the task's
 * reference to it.
 */
package com.qn.device.out;

import device.sdk.internal.net.BaseAsyncTask;
import device.sdk.internal.net.ServerClient;

import android.text.TextUtils;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.util.List;

import org.json.JSONObject;

/**
 * 注册设备
 */
class RegisterDeviceTask extends BaseAsyncTask<String, Integer, Void, QNBleApi> {
    private QNResultCallback callback;
    private List<String> registeredMacs;

    public RegisterDeviceTask(QNBleApi ref, QNResultCallback callback, List<String> registeredMacs) {
        super(ref);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void onPreExecute(QNBleApi ref) {
    }

    @Override
    protected Void doInBackground(QNBleApi ref, String... args) {
        // Expects at least three arguments in the order url, mac, token; with fewer,
        // ArrayIndexOutOfBoundsException is thrown before the try block, so no callback is made.
        final String url = args[0];
        final String mac = args[1];
        final String token = args[2];
        // A null or empty url, mac or token is logged and the method returns without calling the
        // callback, so the caller receives no result for that request.
        if (TextUtils.isEmpty(url)) {
            QNLogUtils.logAndWrite("RegisterAsyncTask",
                    "doInBackground中数据异常:" + url);
            return null;
        }
        if (TextUtils.isEmpty(mac)) {
            QNLogUtils.logAndWrite("RegisterAsyncTask",
                    "doInBackground中数据异常:" + mac);
            return null;
        }

        if (TextUtils.isEmpty(token)) {
            QNLogUtils.logAndWrite("RegisterAsyncTask",
                    "doInBackground中数据异常:" + token);
            return null;
        }

        try {

            // A failed request or unpack, a reply that is not JSON, or a reply with no "code" key
            // all land in the catch below and report ERROR_REGISTER_DEVICE.
            String dataStr = YLPacker.unpack(ServerClient.request(url, mac, token));
            if (!TextUtils.isEmpty(dataStr)) {
                JSONObject jsonObject = new JSONObject(dataStr);
                String code = jsonObject.getString("code");
                // Any code other than "20000" reports ERROR_REGISTER_DEVICE and does not record
                // the mac.
                if (code.equalsIgnoreCase("50000")) {//缺少参数
                    QNLogUtils.logAndWrite("RegisterAsyncTask", "注册设备服务器缺少参数");
                    CheckStatus status = CheckStatus.ERROR_REGISTER_DEVICE;
                    callback.onResult(status.getCode(), status.getMsg());
                } else if (code.equalsIgnoreCase("20000")) {//成功
                    // The mac is added to the caller's own list with no duplicate check, so
                    // registering the same mac twice leaves it in the list twice.
                    registeredMacs.add(mac);
                    CheckStatus status = CheckStatus.OK;
                    callback.onResult(status.getCode(), status.getMsg());
                } else {
                    QNLogUtils.logAndWrite("RegisterAsyncTask", "注册设备服务器返回code:" + code);
                    CheckStatus status = CheckStatus.ERROR_REGISTER_DEVICE;
                    callback.onResult(status.getCode(), status.getMsg());
                }
            } else {
                QNLogUtils.logAndWrite("RegisterAsyncTask",
                        "注册设备服务器数据返回数据为空");
                CheckStatus status = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(status.getCode(), status.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("RegisterAsyncTask",
                    "注册设备服务器请求错误：" + e.getMessage());
            CheckStatus status = CheckStatus.ERROR_REGISTER_DEVICE;
            callback.onResult(status.getCode(), status.getMsg());
        }
        return null;
    }

    @Override
    protected void onPostExecute(QNBleApi ref, Void result) {
        callback = null;
    }
}
