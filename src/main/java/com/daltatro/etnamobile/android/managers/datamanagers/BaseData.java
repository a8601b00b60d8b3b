package com.daltatro.etnamobile.android.managers.datamanagers;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.responses.Response;

/**
 * What every data manager does: set up, forget its data, and take each server response.
 */
public interface BaseData {
    void initResources(Context context);

    void clearData();

    /**
     * Takes Response, the base of every answer, including failed exchanges that carry a
     * TraderException.
     */
    void processEvent(Response response);
}
