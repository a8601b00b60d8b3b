package com.daltatro.etnamobile.android.interfaces;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

/** Takes an item a list or adapter hands back, with what happened to it (e.g. OPEN_ORDER_DETAILS, SELECT_NEWS). */
public interface DataProcessor<T> {
    /**
     * type tells what happened to the item; data is the item itself.
     */
    void processData(ResponseType type, T data);
}
