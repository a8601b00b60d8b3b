/*
 * Turns an account-info response into two fields, full name and account number, and exposes them
 * in two shapes: a flat list and a section list in which the account number hangs under the full
 * name as an expandable. Each update call rebuilds both lists from scratch; before the first call
 * both getters return empty lists.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.AccountInfo;
import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.entities.responses.AccountInfoResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountInfoDataSource {

    private List<AccountBalance.AccountField> section = new ArrayList<>();
    private List<AccountBalance.AccountField> unsorted = new ArrayList<>();

    public void update(Response response) {

        // Assumes the response is an AccountInfoResponse; any other class throws
        // ClassCastException.
        AccountInfo accountInfo = ((AccountInfoResponse) response).getResult();
        // This AccountBalance serves only as the enclosing instance needed to create the inner
        // AccountField objects.
        AccountBalance accountBalance = new AccountBalance();
        // Both fields must be assigned before section() runs, because it reads them.
        fullName = createFullName(accountBalance, accountInfo);
        accountNumber = createAccountNumber(accountBalance, accountInfo);

        // New list objects on each update, so a list returned earlier by a getter keeps its old
        // contents.
        unsorted = new ArrayList<>(Arrays.asList(fullName, accountNumber));
        section = section();

    }

    AccountBalance.AccountField fullName;

    private AccountBalance.AccountField createFullName(AccountBalance accountBalance, AccountInfo accountInfo) {
        AccountBalance.AccountField fullName = accountBalance.new AccountField();
        fullName.setName(TraderAccountFieldType.fullname);
        fullName.setValue(accountInfo.getFullName());
        return fullName;
    }

    AccountBalance.AccountField accountNumber;

    private AccountBalance.AccountField createAccountNumber(AccountBalance accountBalance, AccountInfo accountInfo) {
        AccountBalance.AccountField accountNumber = accountBalance.new AccountField();
        accountNumber.setName(TraderAccountFieldType.accountNumber);
        accountNumber.setValue(accountInfo.getAccountNumber());
        return accountNumber;
    }

    private ArrayList<AccountBalance.AccountField> section() {
        // The account number appears twice: in the flat list and as the full name's expandable.
        fullName.setExpandables(Arrays.asList(accountNumber));
        ArrayList<AccountBalance.AccountField> sections = new ArrayList<>();
        // The section list starts with a null entry, so its consumers must accept null items.
        sections.add(null);
        sections.add(fullName);

        return sections;
    }

    public List<AccountBalance.AccountField> getSection() {
        return section;
    }

    public List<AccountBalance.AccountField> getUnsorted() {
        return unsorted;
    }
}
