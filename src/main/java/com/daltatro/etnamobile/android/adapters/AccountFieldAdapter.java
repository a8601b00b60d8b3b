/*
 * Feeds a RecyclerView with account fields, choosing one of three row layouts by position. A null
 * entry in dataList is a section header, any other entry is a field row, and the single position
 * past the list is a loading row that exists only while loading is set. Field rows show a label
 * resolved from string resources, the value, and a block of expandable sub-fields. The row whose
 * field name is accountId opens a dialog listing the user's accounts and hands the chosen one to
 * DataManager.changeAccount.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;

import java.util.ArrayList;
import java.util.List;

/**
 * The account fields: a null entry starts a section, a field shows its label and value and, under
 * them, its expandable fields. While loading, a progress row ends the list. A tap on the account row
 * offers the user's accounts; the one picked becomes the active account.
 */
public class AccountFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType derives these from the position, and onCreateViewHolder picks the layout
     * from them.
     */
    private static final int SECTION = 0;
    private static final int FIELD = 1;
    private static final int LOADING = 2;

    private final Context context;
    private final List<AccountBalance.AccountField> dataList = new ArrayList<>();
    private boolean loading;

    /**
     * The given list is copied, so later changes to it do not reach the adapter.
     */
    public AccountFieldAdapter(Context context, List<AccountBalance.AccountField> fields) {
        this.context = context;
        dataList.addAll(fields);
    }

    public void update(List<AccountBalance.AccountField> fields) {
        dataList.clear();
        dataList.addAll(fields);
        notifyDataSetChanged();
    }

    /**
     * Replaces one entry and rebinds only that row; index must already exist in the list.
     */
    public void update(int index, AccountBalance.AccountField field) {
        dataList.set(index, field);
        notifyItemChanged(index);
    }

    /** True when no field is held; section starts do not count. */
    public boolean isEmpty() {
        for (AccountBalance.AccountField field : dataList) {
            if (field != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is the live list: changes made through it are not notified to the view.
     */
    public List<AccountBalance.AccountField> getDataList() {
        return dataList;
    }

    public void setLoading(boolean loading) {
        // Notifies only on a real change, since the progress row adds or removes a whole position.
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position size is reachable only while loading, because getItemCount adds that one extra
        // row only then.
        if (position == dataList.size()) {
            return LOADING;
        }
        return dataList.get(position) == null ? SECTION : FIELD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == FIELD ? R.layout.account_field_row
                : viewType == SECTION ? R.layout.account_section : R.layout.list_loading_row;
        // RecyclerView.ViewHolder is abstract, hence the empty subclass. Rows cache no views, so
        // they are looked up on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Section and loading rows carry no data, so their inflated layouts show as they are.
        if (getItemViewType(position) != FIELD) {
            return;
        }
        AccountBalance.AccountField field = dataList.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.accountFieldName)).setText(getLabel(field));
        ((TextView) view.findViewById(R.id.accountFieldValue)).setText(field.getValue());
        StringBuilder details = new StringBuilder();
        if (field.getExpandables() != null) {
            for (AccountBalance.AccountField expandable : field.getExpandables()) {
                // Sub-fields are joined one per line as label: value, for example Cash: 100 then
                // Margin: 50. With none, the details view is hidden.
                details.append(details.length() > 0 ? "\n" : "").append(getLabel(expandable)).append(": ").append(expandable.getValue());
            }
        }
        TextView detailsView = view.findViewById(R.id.accountFieldDetails);
        detailsView.setText(details);
        detailsView.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
        boolean accountRow = TraderAccountFieldType.accountId.name().equals(field.getName());
        // The listener and clickability are set on every bind because rows are recycled. A view
        // that once held the account row must lose its handler when it shows another field.
        view.setOnClickListener(accountRow ? chooseAccount : null);
        view.setClickable(accountRow);
    }

    private final View.OnClickListener chooseAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Missing session data, whether from reading the user info or from the ticket on
            // selection, goes to DataManager and no account change happens.
            try {
                final List<Account> accounts = AccountInfoStoreManager.getUserInfo().getAccounts();
                String[] names = new String[accounts.size()];
                for (int i = 0; i < names.length; i++) {
                    // Each entry shows the account's text form then its id in brackets, for
                    // example Main (12345). Names keep the accounts' order, so the dialog's which
                    // indexes straight into accounts.
                    names[i] = accounts.get(i) + " (" + accounts.get(i).getId() + ")";
                }
                new AlertDialog.Builder(context)
                        .setTitle(R.string.accountChangeTitle)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    DataManager.getInstance().changeAccount(context, AccountInfoStoreManager.getTicket(), accounts.get(which));
                                } catch (SessionData.NotFoundException e) {
                                    DataManager.getInstance().notifySessionDataNotFound(e);
                                }
                            }
                        })
                        .show();
            } catch (SessionData.NotFoundException e) {
                DataManager.getInstance().notifySessionDataNotFound(e);
            }
        }
    };

    /** The string "accountField" + name when there is one, else the name itself. */
    private String getLabel(AccountBalance.AccountField field) {
        // getIdentifier returns 0 when no string has that name. For a field named accountId it
        // looks for accountFieldaccountId, and if there is none the raw name is shown.
        int res = context.getResources().getIdentifier("accountField" + field.getName(), "string", context.getPackageName());
        return res != 0 ? context.getString(res) : String.valueOf(field.getName());
    }
}
