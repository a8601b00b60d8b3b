package com.daltatro.etnamobile.android.utils;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.RegistrationQuestion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON of the wire and of the stored settings; field names are the Java field names.
 */
public class JsonUtils {
    /**
     * One shared instance; Gson is thread-safe, so every caller may use it.
     */
    private static final Gson GSON = new Gson();

    public static String writeValue(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T readObject(String json, Class<T> type) {
        // Gson gives null for empty input and throws JsonSyntaxException on malformed JSON.
        return GSON.fromJson(json, type);
    }

    /**
     * For generic types such as List<T>, which a Class cannot describe because of erasure.
     */
    public static <T> T readObject(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    /** The secret questions of the registration form (asset RegistrationQuestions.json), the "choose" entry first. */
    public static List<RegistrationQuestion> getRegistrationQuestions(Context context) {
        try {
            // UTF-8 is named, so the text does not depend on the platform's default charset.
            Reader in = new InputStreamReader(context.getAssets().open("RegistrationQuestions.json"), StandardCharsets.UTF_8);
            try {
                // The anonymous TypeToken subclass keeps the list's element type past erasure.
                return GSON.fromJson(in, new TypeToken<List<RegistrationQuestion>>() {}.getType());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.printToLog(e);
            // A read failure is logged and gives an empty list.
            return new ArrayList<>();
        }
    }
}
