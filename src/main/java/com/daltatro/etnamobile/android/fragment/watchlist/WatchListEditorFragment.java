/*
 * Edits the user's watch lists through a spinner of lists, a symbol list and a toolbar menu. Every
 * change is sent as a REST message through send. The list is not changed locally; each response of
 * the listed types triggers refresh, which reloads all lists from DataManager and redraws the
 * screen. The edited field is re-read by id on every refresh, so it always points at DataManager's
 * current object.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistOperation;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.AddWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteSymbolFromWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.RenameWatchlistMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The symbols tab of the quote screen editor: pick a watch list, add, rename or delete one, remove its
 * symbols. The list edited last goes back to the quote screen as "selectedWatchlist".
 */
public class WatchListEditorFragment extends BaseFragment {

    /**
     * The list shown and edited, replaced by DataManager's current object on every refresh.
     */
    private WatchList edited;
    /**
     * Indexed like the spinner's names, so a spinner position maps straight to a list.
     */
    private List<WatchList> watchLists = new ArrayList<>();
    private Spinner spinner;
    private ListView symbolList;
    private Toolbar toolbar;
    /**
     * Set only when this tab asked to add a list, so only then does the next ADD_WATCHLIST
     * response switch the view to the new list.
     */
    private boolean waitingForNewList;

    public WatchListEditorFragment() {
        super(Arrays.asList(ResponseType.GET_WATCHLISTS, ResponseType.ADD_WATCHLIST, ResponseType.RENAME_WATCHLIST,
                ResponseType.DELETE_WATCHLIST, ResponseType.ADD_SYMBOL_TO_WATCHLIST, ResponseType.DELETE_SYMBOL_FROM_WATCHLIST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watchlist_editor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WatchList given = (WatchList) getActivity().getIntent().getSerializableExtra("selectedWatchlist");
        // The intent carries a serialized copy, so it is looked up by id to get the object
        // DataManager holds.
        edited = given != null ? DataManager.getInstance().getWatchListById(given.getId()) : null;
        spinner = getView().findViewById(R.id.watchlistSpinner);
        symbolList = getView().findViewById(R.id.dataList);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The identity check keeps a selection of the list already shown from triggering
                // another refresh.
                if (watchLists.get(position) != edited) {
                    edited = watchLists.get(position);
                    refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        refresh();
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        // Kept so updateMenu can enable or disable the rename and delete items after each refresh.
        this.toolbar = toolbar;
        toolbar.inflateMenu(R.menu.watchlist_editor_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return WatchListEditorFragment.this.onMenuItemClick(item);
            }
        });
        updateMenu();
    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addWatchlistBtn:
                askName(R.string.addWatchlistMobile, "", new NameListener() {
                    @Override
                    public void onName(final String name) {
                        // The flag is set before sending, so the add response that follows
                        // switches to the new list.
                        waitingForNewList = true;
                        send(new MessageMaker() {
                            @Override
                            public BaseRestMessage make(String ticket) {
                                // A new list has no id yet; only the name is sent.
                                return new AddWatchlistMessage(new WatchlistOperation(ticket, null, name));
                            }
                        });
                    }
                });
                return true;
            case R.id.renameWatchlistBtn:
                // The dialog opens pre-filled with the current name; the menu item is disabled for
                // system lists and when no list is shown.
                askName(R.string.renameWatchlistMobile, edited.getName(), new NameListener() {
                    @Override
                    public void onName(final String name) {
                        send(new MessageMaker() {
                            @Override
                            public BaseRestMessage make(String ticket) {
                                return new RenameWatchlistMessage(new WatchlistOperation(ticket, edited.getId(), name));
                            }
                        });
                    }
                });
                return true;
            case R.id.deleteWatchlistBtn:
                // The id is captured when the dialog opens, so the delete targets the list shown
                // then even if the selection changes meanwhile.
                final long id = edited.getId();
                alertDialog = AlertBuilder.createAlertWithButtons(getActivity(), R.string.deleteWatchlistMobile,
                        R.string.deleteWatchlistQuestion, R.string.yesMobile, R.string.noMobile, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the yes button sends the delete; the no button just closes
                                // the dialog.
                                if (which == AlertDialog.BUTTON_POSITIVE) {
                                    send(new MessageMaker() {
                                        @Override
                                        public BaseRestMessage make(String ticket) {
                                            return new DeleteWatchlistMessage(new WatchlistOperation(ticket, id, null));
                                        }
                                    });
                                }
                            }
                        });
                alertDialog.show();
                return true;
        }
        return false;
    }

    @Override
    protected void onMessageOk(Response response) {
        // The new list is taken by the id in the response, but only when this tab asked for it.
        if (response.getResponseType() == ResponseType.ADD_WATCHLIST && waitingForNewList) {
            waitingForNewList = false;
            edited = DataManager.getInstance().getWatchListById(((WatchList) response.getResult()).getId());
        }
        // symbolList is null until onActivityCreated, so responses arriving earlier are ignored.
        if (symbolList != null) {
            refresh();
        }
    }

    /** The list edited last goes back to the quote screen. */
    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            QuoteColumnEditorFragment.handBack(getActivity(), "selectedWatchlist", edited);
        }
    }

    private void refresh() {
        // All lists are reloaded so that adds, renames and deletes show up in the spinner.
        watchLists = DataManager.getInstance().getWatchLists();
        WatchList fresh = edited != null ? DataManager.getInstance().getWatchListById(edited.getId()) : null;
        // If the edited list no longer exists, for example after a delete, the current watch list
        // is shown instead.
        edited = fresh != null ? fresh : DataManager.getInstance().getCurrentWatchList(getContext());
        List<String> names = new ArrayList<>();
        for (WatchList watchList : watchLists) {
            names.add(watchList.getName());
        }
        ArrayAdapter<String> listsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        listsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(listsAdapter);
        // indexOf gives -1 when the list is not among the lists, which is clamped to the first
        // entry. false means the selection is set without animation.
        spinner.setSelection(Math.max(watchLists.indexOf(edited), 0), false);
        // System lists are read-only: their remove buttons are hidden and the rename and delete
        // items are disabled.
        final boolean changeable = edited != null && !edited.isSystem();
        // With no list, an empty symbol list is shown along with the empty label.
        List<WatchListSecurity> securities = edited != null ? edited.getSecurityList() : new ArrayList<WatchListSecurity>();
        symbolList.setAdapter(new ArrayAdapter<WatchListSecurity>(getContext(), R.layout.watchlist_symbol_row, R.id.searchSymbol, securities) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter puts each security's toString text into the searchSymbol view,
                // and the description is added below it.
                View row = super.getView(position, convertView, parent);
                final WatchListSecurity security = getItem(position);
                ((TextView) row.findViewById(R.id.searchDescription)).setText(security.getDescription());
                View remove = row.findViewById(R.id.removeSymbolButton);
                remove.setVisibility(changeable ? View.VISIBLE : View.GONE);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send(new MessageMaker() {
                            @Override
                            public BaseRestMessage make(String ticket) {
                                return new DeleteSymbolFromWatchlistMessage(
                                        new WatchlistSymbolOperation(ticket, edited.getId(), security.getId()));
                            }
                        });
                    }
                });
                return row;
            }
        });
        getView().findViewById(R.id.emptyLabel).setVisibility(securities.isEmpty() ? View.VISIBLE : View.GONE);
        updateMenu();
    }

    private void updateMenu() {
        // The item can be missing before the menu is inflated, so nothing is changed then.
        if (toolbar != null && toolbar.getMenu().findItem(R.id.renameWatchlistBtn) != null) {
            boolean changeable = edited != null && !edited.isSystem();
            toolbar.getMenu().findItem(R.id.renameWatchlistBtn).setEnabled(changeable);
            toolbar.getMenu().findItem(R.id.deleteWatchlistBtn).setEnabled(changeable);
        }
    }

    private interface NameListener {
        void onName(String name);
    }

    private interface MessageMaker {
        BaseRestMessage make(String ticket);
    }

    /**
     * A missing session ticket sends nothing and is reported to DataManager instead.
     */
    private void send(MessageMaker maker) {
        try {
            sendMessage(maker.make(AccountInfoStoreManager.getTicket()));
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
        }
    }

    /** Asks for a watch list name; a blank one is ignored. */
    private void askName(int titleRes, String name, final NameListener listener) {
        final EditText input = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.watchlist_name_input, null);
        input.setText(name);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(R.string.okMobile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed before use, so "  Tech  " is sent as "Tech".
                        String text = input.getText().toString().trim();
                        if (!text.isEmpty()) {
                            listener.onName(text);
                        }
                        // The keyboard is hidden whether or not a name was used.
                        hideKeyboard(input);
                    }
                })
                .setNegativeButton(R.string.cancelMobile, null)
                .create();
        alertDialog.show();
    }
}
