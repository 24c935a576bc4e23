/*
 * Resolves the app language from the tag stored in SPUtil, falling back to the system locale. From
 * that language it derives the resource locale, the layout direction, the map type and the URL
 * language code. Every public method calls getLocale afresh, so a newly stored tag affects
 * rtlLayout, getMapType and getURLLanguage at once. Resources only pick up the new tag when
 * setLanguage runs again.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * 多语言工具。所选语言以语言标签（如 "zh-CN"、"en"、"ar"）保存在 SPUtil "language"，
 * 为空时跟随系统语言。地图类型也由语言决定：
 * 1 百度（有街景，可立即设置范围），2 高德，3 谷歌（需等地图布局完成后再设置范围）。
 */
public class MultilingualUtil {
    private static final String KEY_LANGUAGE = "language";
    /** 可选：手动指定的地图类型（大于 0 时优先） */
    private static final String KEY_MAP_TYPE = "map_type";
    private static final int MAP_TYPE_BAIDU = 1;
    private static final int MAP_TYPE_GOOGLE = 3;

    private MultilingualUtil() {
    }

    /** 当前应使用的语言：SP 中选择的，否则系统语言 */
    private static Locale getLocale() {
        // A missing or empty stored tag means the app follows the system language.
        String tag = SPUtil.getString(KEY_LANGUAGE, "");
        if (!TextUtils.isEmpty(tag)) {
            // "zh-CN" / "zh_CN" / "en"
            String[] parts = tag.split("[-_]");
            // A tag such as "-CN" splits into an empty first part and falls through to the system
            // locale. "zh_TW" becomes Locale("zh", "TW").
            if (!TextUtils.isEmpty(parts[0])) {
                return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            }
        }
        // Resources.getSystem reports the device setting, not the locale that setLanguage pushes
        // into app resources or into Locale.setDefault.
        Locale system = Resources.getSystem().getConfiguration().locale;
        return system != null ? system : Locale.getDefault();
    }

    /** 语言代码，统一旧代码（iw→he, in→id, ji→yi） */
    private static String languageCode(Locale locale) {
        // Lowercasing with Locale.ENGLISH avoids locale-specific case rules, such as the Turkish
        // dotless i, changing the code.
        String lang = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        if ("iw".equals(lang)) return "he";
        if ("in".equals(lang)) return "id";
        if ("ji".equals(lang)) return "yi";
        return lang;
    }

    /** 繁体中文：台湾、香港、澳门 */
    private static boolean isTraditionalChinese(Locale locale) {
        String country = locale.getCountry();
        // Only the country decides, so "zh" with no country counts as simplified Chinese.
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    /**
     * 把当前语言应用到 context（一般是 Activity，在 super.onCreate 之前）及应用 Context 的资源配置，
     * 并设为默认 Locale。
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context) {
        if (context == null) return;
        Locale locale = getLocale();
        // Setting the JVM default first makes formatters created without an explicit locale use
        // the chosen language too.
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application context has its own Resources, so strings loaded through it, as
        // ToastHelper and SPUtil do with their stored context, would otherwise keep the old
        // language. The step is skipped when the context already is the application.
        if (app != null && app != context) apply(app.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources res, Locale locale) {
        if (res == null) return;
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // updateConfiguration changes the given Resources in place, so the new locale applies to
        // resources loaded from it afterwards.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** 当前语言是否从右向左书写（阿拉伯语、希伯来语、波斯语、乌尔都语等） */
    public static boolean rtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 地图类型：SP "map_type" 指定了就用它；否则简体中文用 1 百度，其他语言用 3 谷歌。
     */
    public static int getMapType() {
        int type = SPUtil.getInt(KEY_MAP_TYPE, 0);
        // Any positive stored value wins, even one other than 1 or 3. Zero or a negative value
        // falls back to choosing by language.
        if (type > 0) return type;
        Locale locale = getLocale();
        // For example, "zh-CN" or plain "zh" gives 1, while "zh-HK" and "en" both give 3.
        return "zh".equals(languageCode(locale)) && !isTraditionalChinese(locale) ? MAP_TYPE_BAIDU : MAP_TYPE_GOOGLE;
    }

    /**
     * 网页 URL 和接口 Lang 参数用的语言代码：中文为 "zh-CN" / "zh-TW"，
     * 其他语言为两位小写语言代码，如 "en"、"ar"、"hi"。
     */
    public static String getURLLanguage() {
        Locale locale = getLocale();
        String lang = languageCode(locale);
        if ("zh".equals(lang)) return isTraditionalChinese(locale) ? "zh-TW" : "zh-CN";
        // An empty language code can only come from a locale with no language, so the result falls
        // back to "en".
        return TextUtils.isEmpty(lang) ? "en" : lang;
    }
}
