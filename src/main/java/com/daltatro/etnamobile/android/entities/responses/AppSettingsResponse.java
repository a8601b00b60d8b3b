package com.daltatro.etnamobile.android.entities.responses;

import java.util.Map;

/** GET_APP_SETTINGS reply: one JSON object of PascalCase keys (read by ApplicationConfigurator). */
public class AppSettingsResponse extends Response<Map<String, Object>> {
}
