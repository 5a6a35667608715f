/*
 * Fills a spinner with each language code's name written in that language, so "ru" shows in
 * Russian. Map insertion order keeps spinner position i matching the i-th code.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Language names in their own language; positions follow the order of languageMap.
 */
public class LanguageAdapter extends ArrayAdapter<String> {

    public final LinkedHashMap<String, String> languageMap = new LinkedHashMap<>();

    public LanguageAdapter(Context context, List<String> codes) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A repeated code overwrites its entry without moving it, so it shows only once.
        for (String code : codes)
            languageMap.put(code, new Locale(code).getDisplayLanguage(new Locale(code)));
        addAll(languageMap.values());
    }
}
