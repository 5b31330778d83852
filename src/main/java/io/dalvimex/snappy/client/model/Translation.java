package io.dalvimex.snappy.client.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A text in several languages: translations keyed by language code, and defaultValue for any
 * language without one.
 */
public class Translation extends JsonParcelable {
    public String defaultValue;
    public Map<String, String> translations = new HashMap<>();

    public static final Creator<Translation> CREATOR = creator(Translation.class);

    /**
     * The text for the language, else defaultValue. A null or unknown language gives defaultValue.
     */
    public String getStringForLang(String languageCode) {
        String text = translations == null || languageCode == null ? null : translations.get(languageCode);
        return TextUtils.isEmpty(text) ? defaultValue : text;
    }
}
