/*
 * Maps each notification source to the app package names that identify it, a display name, and its
 * index in the enable-flag array sent from JavaScript. Phone and SMS have a null package list
 * because they are never matched against posted notifications. The apiIndex values follow the key
 * order in NotificationModule.startService, e.g. Skype sits at 9.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import java.util.Arrays;
import java.util.List;

public enum NotificationType {
    Phone(null, "Phone Calls", 0),
    Email(Arrays.asList("com.google.android.gm", "com.android.email", "com.samsung.android.email.provider"), "Email", 2),
    SMS(null, "SMS", 1),
    Whatsapp(Arrays.asList("com.whatsapp"), "Whatsapp", 7),
    LINE(Arrays.asList("jp.naver.line.android"), "LINE", 6),
    QQ(Arrays.asList("com.tencent.mobileqq", "com.tencent.mobileqqi"), "QQ", 3),
    WeChat(Arrays.asList("com.tencent.mm"), "WeChat", 4),
    Telegram(Arrays.asList("org.telegram.messenger"), "Telegram", 8),
    Skype(Arrays.asList("com.skype.raider"), "Skype", 9);

    private final List<String> packageName;
    private final String longName;
    private final Integer apiIndex;

    NotificationType(List<String> packageName, String longName, Integer apiIndex) {
        this.packageName = packageName;
        this.longName = longName;
        this.apiIndex = apiIndex;
    }

    public List<String> getPackageName() {
        return packageName;
    }

    public String getLongName() {
        return longName;
    }

    public Integer getApiIndex() {
        return apiIndex;
    }

}
