/*
 * Declares news lookup by a symbol string, beside BaseData's lifecycle.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.News;

import java.util.List;

public interface NewsData extends BaseData {
    List<News> getNewsBySymbol(String symbol);
}
