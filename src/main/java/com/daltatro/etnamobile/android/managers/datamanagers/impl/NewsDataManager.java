/*
 * Caches news lists per symbol from GET_NEWS responses and serves them back by symbol. The symbol
 * comes from the request operation attached to the response message, and each new response
 * replaces the whole list for that symbol.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;
import com.daltatro.etnamobile.android.entities.responses.NewsResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.datamanagers.NewsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects news and responds to events.
 *
 */
public class NewsDataManager implements NewsData
{
    private Map<String, List<News>> newsMap = new HashMap<String, List<News>>();

    @Override
    public void initResources(Context context)
    {

    }

    @Override
    public void clearData()
    {
        newsMap.clear();
    }

    @Override
    public void processEvent(Response response)
    {
        switch (response.getResponseType())
        {
            case GET_NEWS:
                NewsResponse newsResponse = (NewsResponse)response;

                // The response carries no symbol of its own, so it is read from the original
                // request's data, which this cast requires to be a SymbolBasedOperation.
                SymbolBasedOperation data = (SymbolBasedOperation)newsResponse.getMessage().getData();

                newsMap.put(data.getSymbol(), newsResponse.getResult());

                break;
        }
    }

    @Override
    public List<News> getNewsBySymbol(String symbol)
    {
        if (newsMap.containsKey(symbol))
        {
            return newsMap.get(symbol);
        }

        // An unknown symbol gets a new empty list rather than null; a known symbol gets the stored
        // list itself.
        return new ArrayList<News>();
    }
}
