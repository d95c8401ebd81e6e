package g.optional.rn;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.rn.api.IRnNetworkApi;

import g.wrapper.baselib.ttnet.HttpCall;
import g.wrapper.baselib.ttnet.HttpCallback;
import g.wrapper.baselib.ttnet.HttpHeader;
import g.wrapper.baselib.ttnet.HttpResponse;
import g.wrapper.tt_okhttp.MediaType;
import g.wrapper.tt_okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends JS's requests through the host's network service, in the same shapes as the preloads.
 */
public class RnHttpRequester {

    public interface Callback {
        void onSuccess(Object data);

        void onFailure(String errorMsg);
    }

    /**
     * The url with the params as an encoded query.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue())).append('&');
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Header and data are JSON object text. "post" and "POST" send data as a form, or as a JSON body
     * when isJson is 1; any other type is a GET with data in the query. A JSON object answer reaches
     * the callback as a map, any other as its text.
     */
    public static void request(String url, String type, String data, String header, int isJson, final Callback callback) {
        List<HttpHeader> headerList = null;
        Map<String, String> headerMap = TextUtils.isEmpty(header) ? null : RnCommonUtil.parseMap(header);
        if (headerMap != null) {
            headerList = new ArrayList<>();
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                headerList.add(new HttpHeader(entry.getKey(), entry.getValue()));
            }
        }
        Map<String, String> dataMap = TextUtils.isEmpty(data) ? null : RnCommonUtil.parseMap(data);
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        String traceId = AccountService.getInstance().getTraceId();
        IRnNetworkApi api = ModuleManager.INSTANCE.getService(IRetrofitService.class)
                .createNewRetrofit(url)
                .create(IRnNetworkApi.class);

        HttpCall<String> call;
        if ("post".equals(type) || "POST".equals(type)) {
            if (isJson == 1) {
                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), TextUtils.isEmpty(data) ? "" : data);
                call = api.getRequestPostJSON(true, url, headerList, body, null, traceId);
            } else {
                call = api.getRequestPost(true, url, headerList, dataMap, null, traceId);
            }
        } else {
            call = api.getRequestGet(true, buildUrl(url, dataMap), null, headerList, null, traceId);
        }
        call.enqueue(new HttpCallback<String>() {
            @Override
            public void onResponse(HttpCall<String> call, HttpResponse<String> response) {
                HashMap<String, Object> map = RnJsonParser.parseToHashMap(response.body());
                callback.onSuccess(map != null ? map : response.body());
            }

            @Override
            public void onFailure(HttpCall<String> call, Throwable t) {
                callback.onFailure(t.toString());
            }
        });
    }
}
