/*
 * Shows the signed-in user's account fields in a list and keeps that list current as balance,
 * account and account-info responses arrive. When the fragment is created, the list starts in a
 * loading state. requestData asks DataManager for ticket, user and account data. The responses
 * then come back through onMessageOk, which refills or patches the adapter, refreshes the toolbar
 * title and clears the loading state. The toolbar menu adds logout and settings actions, and it
 * starts a two-step tutorial that first points at the settings button and then at the first
 * account row.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.TabsSwipeActivity;
import com.daltatro.etnamobile.android.adapters.AccountFieldAdapter;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.LogoutMessage;
import com.daltatro.etnamobile.android.utils.Logger;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Arrays;
import java.util.List;

/**
 * Class for displaying and handling user and account information.
 */

public class AccountFragment extends BaseDataFragment {
    /**
     * Tag string for identifying this fragment.
     */
    public static final String TAG = "accountFragment";

    /**
     * Views looked up once in onActivityCreated; showAccountProgress dereferences it, so that
     * method must not run before the view holder exists.
     */
    private ScreenViewHolder vh;
    /**
     * Adapter over DataManager's account field list; it is replaced wholesale or patched row by
     * row depending on the response type.
     */
    private AccountFieldAdapter accountFieldAdapter;

    public AccountFragment() {
        // Registers four response types with the base class; onMessageOk switches on three of
        // them, and LOGOUT falls through to its default branch.
        super(Arrays.asList(ResponseType.LOGOUT, ResponseType.GET_BALANCE, ResponseType.ACCOUNT_UPDATE,
                ResponseType.GET_ACCOUNT_INFO));
    }

    /**
     * Holds the empty-state label and the account list found in the inflated account layout.
     */
    public class ScreenViewHolder {
        private View emptyMessageView;
        private RecyclerView accountList;

        public ScreenViewHolder(View parentView) {
            emptyMessageView = parentView.findViewById(R.id.emptyAccountLabel);
            accountList = (RecyclerView) parentView.findViewById(R.id.dataList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stops if the fragment is no longer attached, which leaves vh and the adapter null.
        if (!isAdded()) {
            return;
        }
        vh = new ScreenViewHolder(getView());

        // The adapter starts with whatever organized fields DataManager already holds; it may be
        // empty until the first balance response.
        accountFieldAdapter = new AccountFieldAdapter(getContext(), DataManager.getInstance().getAccountFieldsOrganized());
        initRecyclerView(vh.accountList, accountFieldAdapter);
        // Starts in the loading state, so the empty-state label stays hidden until a response
        // clears loading.
        showAccountProgress(true);
    }

    @Override
    public void initMenu(Toolbar mainMenu) {
        mainMenu.inflateMenu(R.menu.account_menu);
        setCaption();

        mainMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.LogoutButton) {
                    try {
                        // The logout request is sent with the stored session ticket; a missing
                        // session is reported to DataManager, and a null anywhere on the path is
                        // only logged.
                        sendMessage(new LogoutMessage(new Ticket(AccountInfoStoreManager.getTicket())), false);
                    } catch (SessionData.NotFoundException e) {
                        DataManager.getInstance().notifySessionDataNotFound(e);
                    } catch (NullPointerException e) {
                        Logger.printToLog(e);
                    }
                    ((TabsSwipeActivity)getActivity()).onSignOut();
                    return true;
                } else if (item.getItemId() == R.id.settings) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class)
                            .putExtra("fragmentClassData", SettingsFragment.class);
                    // Starts the settings screen from the activity rather than the fragment, so
                    // request code 2 is delivered to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 2);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The tutorial is started here because its first step targets the settings menu item that
        // was just inflated.
        showSettingsAndAccountTutorial();
    }

    @Override
    protected void subscribeToQuotes() {

    }

    @Override
    protected void unsubscribeFromQuotes() {

    }

    @Override
    protected void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case GET_BALANCE:
                accountFieldAdapter.update(DataManager.getInstance().getAccountFieldsOrganized());
                setCaption();
                // The loading state stays on when the balance result is an Integer and is cleared
                // for any other result type.
                showAccountProgress(response.getResult() instanceof Integer);
                break;
            case ACCOUNT_UPDATE:
                // An empty adapter is filled in full; otherwise existing rows are updated in
                // place.
                if (accountFieldAdapter.isEmpty()) {
                    accountFieldAdapter.update(DataManager.getInstance().getAccountFieldsOrganized());
                }else{
                    DataManager.getInstance().getAccountFieldsOrganized();
                    List<AccountBalance.AccountField> newAccountFields = DataManager.getInstance().getAccountFields();

                    // Each shown row is replaced by the new field that equals it, so rows keep
                    // their positions. This branch only changes rows that already exist and never
                    // adds new ones.
                    for (int i = 0; i < accountFieldAdapter.getDataList().size(); i++) {
                        AccountBalance.AccountField oldField = accountFieldAdapter.getDataList().get(i);
                        for (AccountBalance.AccountField newField:newAccountFields) {
                            if (newField != null && newField.equals(oldField)) {
                                accountFieldAdapter.update(i, newField);
                            }
                        }
                    }
                }
                setCaption();
                showAccountProgress(false);
                break;
            case GET_ACCOUNT_INFO:
                accountFieldAdapter.update(DataManager.getInstance().getAccountFieldsOrganized());
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        TraderException.getById(response.getExceptionCode());
        switch (response.getResponseType()) {
            case GET_BALANCE:
                // Only a failed balance request ends the loading state; all other errors go
                // straight to the base handling.
                showAccountProgress(false);
                break;
            default:
                break;
        }

        return super.onMessageError(response);
    }

    @Override
    protected void requestData() {
        // All three requests share one ticket. If reading the ticket, user id or active account
        // throws, none of the requests after that point are sent.
        try {
            Ticket ticket = new Ticket(AccountInfoStoreManager.getTicket());
            long userId = AccountInfoStoreManager.getUserId();
            int accountId = AccountInfoStoreManager.getActiveAccount().getId();

            DataManager.getInstance().requestTicketData(ticket);
            DataManager.getInstance().requestUserData(ticket.getTicket(), userId);
            DataManager.getInstance().requestAccountData(ticket.getTicket(), accountId);
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
        } catch (NullPointerException e) {
            Logger.printToLog(e);
        }
    }

    /**
     * The empty-state label is always hidden while loading. Once loading ends, it shows only when
     * the adapter exists and has no rows.
     */
    private void showAccountProgress(boolean loading) {
        vh.emptyMessageView.setVisibility(View.GONE);

        if (accountFieldAdapter != null) {
            accountFieldAdapter.setLoading(loading);
        }

        boolean isEmpty = accountFieldAdapter != null && accountFieldAdapter.isEmpty();
        if (!loading) {
            vh.emptyMessageView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    private void setCaption(){
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();

        // The title is only set while this fragment's tab is the one showing and the fragment is
        // attached to an activity.
        if (activity != null && this.isFragmentTabShowing()) {
            String caption = getContext().getResources().getString(R.string.accountMobile);
            try {
                final UserInfo userInfo = AccountInfoStoreManager.getUserInfo();
                final String activeEnv = AccountInfoStoreManager.getActiveEnvironment();

                // If either name part is null, the registration user id for the active environment
                // is used instead. For example, the names "Ann" and "Lee" give the title "ANN
                // LEE".
                if ((userInfo.getFirstName() == null) || (userInfo.getLastName() == null)) {
                    caption = AccountInfoStoreManager.getRegistrationData(activeEnv).getUserId();
                } else {
                    caption = userInfo.getFirstName() + " " + userInfo.getLastName();
                }
            } catch (SessionData.NotFoundException e) {
                DataManager.getInstance().notifySessionDataNotFound(e);
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }

            // If a lookup above throws before caption is reassigned, the title falls back to the
            // string resource.
            activity.setTitle(caption.toUpperCase());
        }
    }

    //Tutorial for settings and account information
    private void showSettingsAndAccountTutorial(){
        try {
            TutorialManager.getInstance().showShowcase(getActivity(),
                    TutorialManager.TutorialKey.SHOW_SETTINGS,
                    new ViewTarget(R.id.settings, getActivity()), R.string.settingsTitleMobile,
                    R.string.settingsButtonMessage, new TutorialManager.ShowcaseListenerAdapter() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            // The second step needs the view and at least one list row, because it
                            // targets the list's first child.
                            if ((AccountFragment.this.getView() != null) &&
                                    (AccountFragment.this.accountFieldAdapter != null) &&
                                    (!AccountFragment.this.accountFieldAdapter.isEmpty())) {
                                TutorialManager.getInstance().showShowcase(getActivity(),
                                        TutorialManager.TutorialKey.SHOW_ACCOUNTS,
                                        new ViewTarget(vh.accountList.getChildAt(0), ShowcaseViewType.OVAL),
                                        R.string.accountChangeTitle, R.string.accountChangeMessage);
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }
}
