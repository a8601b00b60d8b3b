package com.daltatro.etnamobile.android.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.SearchWatchlistSymbolMessage;

import java.util.List;

/**
 * A data screen with a symbol search box (view id symbolSearchInput in the subclass's layout): each text change
 * asks the server for matching symbols (SEARCH_WATCHLIST_SYMBOL); the subclass hands the answer to
 * updateSearchSymbolList, which fills mSymbolArrayAdapter and its drop-down. A pick goes to onItemClick.
 */
public abstract class BaseSearchableFragment extends BaseDataFragment implements AdapterView.OnItemClickListener {

    protected ArrayAdapter<Security> mSymbolArrayAdapter;
    protected AutoCompleteTextView mAutoCompleteTextView;

    public BaseSearchableFragment(List<ResponseType> responseTypes) {
        super(responseTypes);
    }

    protected void setupAutoComplete(int hintStringRes) {
        setupAutoComplete();
        mAutoCompleteTextView.setHint(hintStringRes);
    }

    /** Wires the search box of the layout to mSymbolArrayAdapter (set it first) and to the search request. */
    protected void setupAutoComplete() {
        mAutoCompleteTextView = (AutoCompleteTextView) getView().findViewById(R.id.symbolSearchInput);
        // Suggestions may appear from the first typed character.
        mAutoCompleteTextView.setThreshold(1);
        // The adapter is read here, so mSymbolArrayAdapter must be assigned before this call;
        // assigning it later does not reach the box.
        mAutoCompleteTextView.setAdapter(mSymbolArrayAdapter);
        mAutoCompleteTextView.setOnItemClickListener(this);
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // A picked suggestion is written into the box while isPerformingCompletion is
                // true, so no search is sent for it. Blank text sends nothing.
                if (!text.isEmpty() && !mAutoCompleteTextView.isPerformingCompletion()) {
                    try {
                        sendMessage(new SearchWatchlistSymbolMessage(new SymbolBasedOperation(AccountInfoStoreManager.getTicket(), text)));
                    } catch (SessionData.NotFoundException e) {
                        DataManager.getInstance().notifySessionDataNotFound(e);
                    }
                }
            }
        });
    }

    /** Shows the found securities as the search box's suggestions. */
    protected void updateSearchSymbolList(List<? extends Security> list) {
        if (mSymbolArrayAdapter == null || mAutoCompleteTextView == null) {
            return;
        }
        // Notifications are off so that clear and addAll do not each refresh the list. The filter
        // call below refreshes it once.
        mSymbolArrayAdapter.setNotifyOnChange(false);
        mSymbolArrayAdapter.clear();
        // A null list leaves the suggestions empty.
        if (list != null) {
            mSymbolArrayAdapter.addAll(list);
        }
        // Re-filtering over the new items refreshes the drop-down for the text typed.
        mSymbolArrayAdapter.getFilter().filter(mAutoCompleteTextView.getText(), mAutoCompleteTextView);
    }

    /** What a picked suggestion does; the subclass decides. */
    public void processSelectedElement(Object object) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drop-down closes before the subclass handles the pick.
        mAutoCompleteTextView.dismissDropDown();
        processSelectedElement(parent.getAdapter().getItem(position));
    }

    protected boolean showAccountID() {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getEdit(int id, Class<T> type) {
        // The cast is unchecked: a wrong type fails with ClassCastException where the result is
        // used, not here.
        return (T) getView().findViewById(id);
    }
}
