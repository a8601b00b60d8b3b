package com.daltatro.etnamobile.android.entities.responses;

/** INIT reply: the REST base URL for the later messages. */
public class ServiceAddressResponse extends Response<String> {
}
