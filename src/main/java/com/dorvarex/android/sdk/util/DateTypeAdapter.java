package com.dorvarex.android.sdk.util;

import com.elvevo.core.admin.rest.openapi.JSON;

/**
 * Gson adapter for java.util.Date: ISO 8601 in UTC with milliseconds, so a date survives a JSON
 * round trip unchanged. The same adapter the REST client uses.
 */
public class DateTypeAdapter extends JSON.DateTypeAdapter {
}
