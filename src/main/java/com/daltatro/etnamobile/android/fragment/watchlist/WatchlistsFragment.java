/*
 * Lists every watch list with its symbol count and lets the user pick one. The list is refilled
 * from DataManager at setup and again on every watch list response. A tap returns the chosen list
 * in the activity result and closes the screen.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's watch lists, the current one checked: a tap hands the chosen list back ("selectedWatchlist").
 */
public class WatchlistsFragment extends BaseFragment {

    private ListView listView;
    /**
     * Indexed like the adapter rows, so a tapped position maps straight to its list.
     */
    private List<WatchList> watchLists = new ArrayList<>();

    public WatchlistsFragment() {
        // The listed response types each trigger fill, so list changes made elsewhere show here.
        super(Arrays.asList(ResponseType.GET_WATCHLISTS, ResponseType.ADD_WATCHLIST, ResponseType.RENAME_WATCHLIST,
                ResponseType.DELETE_WATCHLIST, ResponseType.ADD_SYMBOL_TO_WATCHLIST, ResponseType.DELETE_SYMBOL_FROM_WATCHLIST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watchlists_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.watchlistsMobile);
        listView = getView().findViewById(R.id.dataList);
        // Single choice mode draws the check mark that fill sets on the current list.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen list object is put in the result, and the screen closes at once.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("selectedWatchlist", watchLists.get(position)));
                getActivity().finish();
            }
        });
        fill();
    }

    @Override
    protected void onMessageOk(Response response) {
        // listView is null until onActivityCreated, so responses arriving earlier are ignored.
        if (listView != null) {
            fill();
        }
    }

    private void fill() {
        watchLists = DataManager.getInstance().getWatchLists();
        List<String> names = new ArrayList<>();
        for (WatchList watchList : watchLists) {
            // Each row's text is formatted from the list's name and its number of symbols.
            names.add(getString(R.string.watchlistWithCount, watchList.getName(), watchList.getSecurityList().size()));
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        WatchList current = DataManager.getInstance().getCurrentWatchList(getContext());
        // With no current list, -1 is passed, as it is when the current list is not among the
        // lists.
        listView.setItemChecked(current != null ? watchLists.indexOf(current) : -1, true);
    }
}
