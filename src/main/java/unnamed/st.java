package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * A Gson that stores each field under its kj0 name, or under the field name when it has none.
 * Transient fields are left out.
 */
public final class st {

    public final Gson gson = new GsonBuilder().setFieldNamingStrategy(field -> {
        kj0 name = field.getAnnotation(kj0.class);
        return name != null ? name.value() : field.getName();
    }).create();

    public final String e(Object src, Type type) {
        return gson.toJson(src, type);
    }
}
