package com.daltatro.etnamobile.android.entities.responses;

/** A reply whose result is text (GET_USER_SETTINGS: the settings as JSON). */
public class StringResponse extends Response<String> {
}
