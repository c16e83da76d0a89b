// Stand-in for the Gson copy the old AWS Android SDK carried shaded as com.amazonaws.com.google.gson
// (no served artifact holds it): hands on to com.google.gson.Gson.
package com.amazonaws.com.google.gson;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
