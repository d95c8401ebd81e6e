/*
 * Declares three request shapes: GET, form POST and JSON-body POST. RnHttpRequester picks one by
 * request type. Each takes the whole url, a flag for the common params, headers, an extra-info
 * object and a trace id, which is sent as the X-Trace-Id header.
 */
package com.bytedance.ttgame.module.rn.api;

import g.wrapper.baselib.ttnet.Body;
import g.wrapper.baselib.ttnet.FieldMap;
import g.wrapper.baselib.ttnet.GET;
import g.wrapper.baselib.ttnet.Header;
import g.wrapper.baselib.ttnet.HeaderList;
import g.wrapper.baselib.ttnet.HttpCall;
import g.wrapper.baselib.ttnet.HttpHeader;
import g.wrapper.baselib.ttnet.POST;
import g.wrapper.baselib.ttnet.Url;
import g.wrapper.tt_okhttp.RequestBody;

import java.util.List;
import java.util.Map;

/**
 * The requests of the preloads and of RNHttpRequestModule, each to a whole url.
 */
public interface IRnNetworkApi {

    /**
     * The queries map carries no query annotation. RnHttpRequester passes null for it and puts the
     * data into the url with buildUrl instead.
     */
    @GET
    HttpCall<String> getRequestGet(boolean addCommonParams, @Url String url, Map<String, String> queries,
                                   @HeaderList List<HttpHeader> headers, Object extraInfo,
                                   @Header("X-Trace-Id") String traceId);

    /**
     * Fields go out form-encoded. NetworkModulesTest reads back application/x-www-form-urlencoded
     * with k=v%201.
     */
    @POST
    HttpCall<String> getRequestPost(boolean addCommonParams, @Url String url, @HeaderList List<HttpHeader> headers,
                                    @FieldMap Map<String, String> fields, Object extraInfo,
                                    @Header("X-Trace-Id") String traceId);

    /**
     * The body is sent as the caller built it, so its media type is whatever the caller chose.
     */
    @POST
    HttpCall<String> getRequestPostJSON(boolean addCommonParams, @Url String url, @HeaderList List<HttpHeader> headers,
                                        @Body RequestBody body, Object extraInfo,
                                        @Header("X-Trace-Id") String traceId);
}
