package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * GET_SECURITY_BY_ID and SEARCH_WATCHLIST_SYMBOL reply. The callers read the result as securities and
 * as watch-list securities, so it is typed List<? extends Security> and always parsed as WatchListSecurity.
 */
@JsonAdapter(SecurityArrayResponse.Reader.class)
public class SecurityArrayResponse extends Response<List<? extends Security>> {

    public SecurityArrayResponse() {
    }

    /**
     * Only the Reader builds this, from a reply already parsed as a list of WatchListSecurity.
     */
    private SecurityArrayResponse(Response<List<WatchListSecurity>> parsed) {
        super(parsed);
    }

    static class Reader implements JsonDeserializer<SecurityArrayResponse> {
        @Override
        public SecurityArrayResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Parsing through this type makes every element a WatchListSecurity, so callers can
            // treat each one as either class.
            Response<List<WatchListSecurity>> parsed = context.deserialize(json, new TypeToken<Response<List<WatchListSecurity>>>() {}.getType());
            return new SecurityArrayResponse(parsed);
        }
    }
}
