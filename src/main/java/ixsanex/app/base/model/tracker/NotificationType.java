/*
 * Defines each notification source with the app package names it matches (null for Phone and SMS),
 * a display name, an apiIndex number and a drawable resource for its icon.
 */
package ixsanex.app.base.model.tracker;

import com.ixsanex.ixsanex.R;

import java.util.Arrays;
import java.util.List;

/**
 * Declaration order matters. NotificationData stores the ordinal plus one as a local ID and sends
 * ordinals in Parcels, and its getPosition table repeats these apiIndex values in this order.
 */
public enum NotificationType {
    Phone(null, "Phone Calls", 0, R.drawable.phone),
    Email(Arrays.asList("com.google.android.gm", "com.android.email", "com.samsung.android.email.provider"), "Email", 2, R.drawable.email),
    SMS(null, "SMS", 1, R.drawable.msg),
    Whatsapp(Arrays.asList("com.whatsapp"), "Whatsapp", 7, R.drawable.whatsapp),
    LINE(Arrays.asList("jp.naver.line.android"), "LINE", 6, R.drawable.line),
    QQ(Arrays.asList("com.tencent.mobileqq", "com.tencent.mobileqqi"), "QQ", 3, R.drawable.qq),
    WeChat(Arrays.asList("com.tencent.mm"), "WeChat", 4, R.drawable.wechat);

    private final List<String> packageName;
    private final String longName;
    private final Integer apiIndex;
    private final Integer resourceDrawable;

    NotificationType(List<String> packageName, String longName, Integer apiIndex, Integer resourceDrawable) {
        this.packageName = packageName;
        this.longName = longName;
        this.apiIndex = apiIndex;
        this.resourceDrawable = resourceDrawable;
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

    public Integer getResourceDrawable () {
        return resourceDrawable;
    }
}
