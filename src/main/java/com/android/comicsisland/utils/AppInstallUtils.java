package com.android.comicsisland.utils;

public class AppInstallUtils {
}
