package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.News;
import java.util.List;

/** GET_NEWS reply. */
public class NewsResponse extends Response<List<News>> {
}
