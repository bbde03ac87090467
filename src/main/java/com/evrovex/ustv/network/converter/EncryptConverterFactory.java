package com.evrovex.ustv.network.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads replies through EncryptResponseBodyConverter into Gson entities. A String reply type (the
 * danmu service) gets the raw body text instead.
 */
public final class EncryptConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static EncryptConverterFactory create() {
        return new EncryptConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return ResponseBody::string;
        }
        return new EncryptResponseBodyConverter<>(gson.getAdapter(TypeToken.get(type)));
    }
}
