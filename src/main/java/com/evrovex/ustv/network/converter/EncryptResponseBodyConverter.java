/*
 * Turns an HTTP response body into a T in two stages: the whole body is read as text, then read as
 * a JSON envelope whose reCode, reMsg, encode and data values decide what the Gson adapter is
 * given. With reCode "0" and non-empty data, data is passed through CommonUtils.getStr when encode
 * is "true"; otherwise reMsg goes to a toast. A body that is not a JSON object is handed to the
 * adapter whole, and the body is closed on every path.
 */
package com.evrovex.ustv.network.converter;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.JSONUtils;
import com.evrovex.ustv.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class EncryptResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    EncryptResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            Reader reader = value.charStream();
            //读字符串
            String responseStr = reader2String(reader);
            try {
                final JSONObject json = new JSONObject(responseStr);
                String encode = JSONUtils.getString(json, "encode", "");
                String data = JSONUtils.getString(json, "data", "");
                String reCode = JSONUtils.getString(json, "reCode", "0");
                String reMsg = JSONUtils.getString(json, "reMsg", "");
                // A "0" reCode with empty data also fails this test, so reMsg is toasted and data
                // later becomes {}; a non-zero reCode keeps its data, which is then parsed with no
                // getStr step.
                if (TextUtils.equals("0", reCode) && !TextUtils.isEmpty(data)) {
                    if (encode.equals("true") && !TextUtils.isEmpty(data)) {
                        data = CommonUtils.getStr(data);
                    }
                } else {
                    ToastUtil.showToastInThread(reMsg);
                }

                // The adapter is handed an empty JSON object rather than empty text.
                if (TextUtils.isEmpty(data)) {
                    data = "{}";
                }

                Log.d("USTV", "data = " + data);

                return adapter.fromJson(data);
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the text is not a JSON object, for example a bare array; the full
                // text goes to the adapter with no reCode check and no getStr step.
                return adapter.fromJson(responseStr);
            }
        } finally {
            //记得关闭流
            value.close();
        }
    }

    private String reader2String(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);

        String line;
        StringBuffer buffer = new StringBuffer();
        try {
            // readLine drops line breaks; a read error goes on to the caller, so no cut-off text is parsed.
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return buffer.toString();
    }
}
