package com.ixsanex.ixsanex.util;

public class GeneralUtil {
    private static final GeneralUtil instance = new GeneralUtil();
    public static GeneralUtil getInstance() { return instance; }
}
