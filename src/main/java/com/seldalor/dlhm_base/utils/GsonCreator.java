package com.seldalor.dlhm_base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonCreator {
    public static Gson create() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
