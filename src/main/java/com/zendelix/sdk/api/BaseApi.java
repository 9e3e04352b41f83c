/*
 * Gives each API class its plumbing. URLs start at the configured API server's base URL, requests
 * are built with OkHttp, and createBaseRequest hands them to ApiRequest with the current HTTP
 * client, request delegate and caching options and a Jackson parser for the caller's answer type.
 * Every URL, client and request reads mConfiguration when it is made, so setConfiguration affects
 * only what is built afterwards. Plain values live in a SharedPreferences file named after the
 * concrete class, and secrets live in the configuration's encrypted store.
 */
package com.zendelix.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.zendelix.sdk.BaseModule;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.coroutine.HttpClientHelper;
import com.zendelix.sdk.api.coroutine.JacksonObjectParser;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the SDK's APIs: URLs on the configured API server, HTTP requests, their parsing into
 * answers, and a small key-value store per API class.
 */
public abstract class BaseApi implements BaseModule {

    /**
     * Content type of the serialized JSON bodies that createHttpPost sends.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OABase mOA;
    /**
     * Not final, because setConfiguration can replace it; requests and URLs built earlier keep the
     * values they read then.
     */
    private Configuration mConfiguration;

    public BaseApi(OABase oa, Configuration configuration) {
        mOA = oa;
        mConfiguration = configuration;
    }

    public OABase getOA() {
        return mOA;
    }

    @Override
    public Configuration getConfiguration() {
        return mConfiguration;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    //
    // URLs
    //

    /**
     * The API server's base URL with the "lang" parameter of the configured locale.
     */
    public UriBuilder getBaseUriBuilder() {
        return getBaseUriBuilder(true);
    }

    public UriBuilder getBaseUriBuilder(boolean withLanguage) {
        UriBuilder builder = new UriBuilder(mConfiguration.getApiServer().getBaseUrl());
        // For example, a German locale gives lang=de; getLanguageFromLocale is public and not
        // final, so a subclass can map locales differently.
        return withLanguage ? builder.appendQueryParameter("lang", getLanguageFromLocale(mConfiguration.getLocale())) : builder;
    }

    /**
     * The portal's web pages, served from the API server's host.
     */
    public UriBuilder getBasePortalUriBuilder() {
        // Same base URL as getBaseUriBuilder, but never with the lang parameter.
        return new UriBuilder(mConfiguration.getApiServer().getBaseUrl());
    }

    public String getLanguageFromLocale(Locale locale) {
        return locale.getLanguage();
    }

    //
    // HTTP requests
    //

    public Request createHttpGet(UriBuilder uriBuilder) {
        return createHttpGet(uriBuilder, Collections.emptyMap());
    }

    public Request createHttpGet(UriBuilder uriBuilder, Map<String, String> headers) {
        return createRequest(uriBuilder, headers).get().build();
    }

    public Request createHttpPost(UriBuilder uriBuilder, JsonNode body) {
        return createHttpPost(uriBuilder, Collections.emptyMap(), body);
    }

    public Request createHttpPost(UriBuilder uriBuilder, Map<String, String> headers) {
        // OkHttp's post() needs a body, so a bodiless POST sends an empty byte array with no
        // content type.
        return createRequest(uriBuilder, headers).post(RequestBody.create(new byte[0], null)).build();
    }

    public Request createHttpPost(UriBuilder uriBuilder, Map<String, String> headers, JsonNode body) {
        try {
            String json = ObjectMappers.getSharedMapper().writeValueAsString(body);
            return createRequest(uriBuilder, headers).post(RequestBody.create(json, JSON)).build();
        } catch (JsonProcessingException e) {
            // Rethrown unchecked, so callers see a JSON serialization failure as a bad argument
            // instead of handling a checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public Request createHttpDelete(UriBuilder uriBuilder, Map<String, String> headers) {
        return createRequest(uriBuilder, headers).delete().build();
    }

    private Request.Builder createRequest(UriBuilder uriBuilder, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(uriBuilder.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any value already set under that name, so each name carries one
            // value; the headers map must not be null.
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    public OkHttpClient getHttpClient() {
        // Fetched on every call from the current configuration and the SDK's cache directory.
        return HttpClientHelper.getHttpClient(mConfiguration, mOA.getCacheDir());
    }

    /**
     * Runs the request and parses its answer as V; the request's items are the answer's. Null
     * options use this API's defaults.
     */
    public <T, V extends ApiResponse<T>> BaseRequest<List<T>> createBaseRequest(Request request, TypeReference<V> type, CachingOptions cachingOptions) {
        // A single request is the one-element case of the parallel form below.
        return createBaseRequest(Collections.singletonList(request), type, cachingOptions);
    }

    /**
     * Runs the requests in parallel; the items of all answers are joined in order.
     */
    @SuppressWarnings("unchecked")
    public <T, V extends ApiResponse<T>> BaseRequest<List<T>> createBaseRequest(List<Request> requests, TypeReference<V> type, CachingOptions cachingOptions) {
        // Kotlin declares the items as List<? extends T>, which is the same list here.
        return (BaseRequest<List<T>>) (BaseRequest<?>) new ApiRequest<T, V>(this, getHttpClient(), requests, mConfiguration.getRequestDelegate(),
                cachingOptions != null ? cachingOptions : getDefaultCachingOptions(), new JacksonObjectParser<>(type));
    }

    public <T> BaseRequest<T> createBlockRequest(Block<T> block) {
        return new BlockRequest<>(this, block);
    }

    //
    // Stores
    //

    private SharedPreferences getPreferences() {
        // One file per concrete class: an AvalancheReportApi stores under
        // "oasdk_com.zendelix.sdk.api.avalanchereport.AvalancheReportApi". Different API classes
        // never see each other's keys, while two instances of one class share the same file.
        return mOA.getContext().getSharedPreferences("oasdk_" + getClass().getName(), Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return getPreferences().getString(key, null);
    }

    /** A null value removes the key. */
    public void setValue(String key, String value) {
        // apply() writes to disk in the background; a null value passed to putString removes the
        // key.
        getPreferences().edit().putString(key, value).apply();
    }

    public void setValues(Map<String, String> values) {
        // One editor for all entries, so the whole map is applied together rather than key by key.
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public void clearValues() {
        // Empties only this class's file; other APIs' stores and the encrypted store are
        // untouched.
        getPreferences().edit().clear().apply();
    }

    public EncryptedDataStore getEncryptedDataStore() {
        return mConfiguration.getEncryptedDataStore();
    }
}
