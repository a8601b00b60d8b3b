package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The balance of the active account as a list of named values.
 */
public class AccountBalance implements Serializable {
    private List<AccountField> Fields = new ArrayList<>();

    public List<AccountField> getFields() {
        return Fields;
    }

    public void setFields(List<AccountField> fields) {
        // A null list becomes an empty one, so Fields is never null for later adds.
        Fields = fields != null ? fields : new ArrayList<AccountField>();
    }

    /**
     * Puts a field with the given name in place of any earlier one, so repeated calls keep one
     * field. The accounts are shown by their ids.
     */
    public void addField(TraderAccountFieldType name, List<Account> accounts) {
        StringBuilder value = new StringBuilder();
        if (accounts != null) {
            for (Account account : accounts) {
                // The ids are joined by a comma and a space: accounts 12 and 34 give "12, 34". No
                // accounts give an empty value.
                value.append(value.length() > 0 ? ", " : "").append(account.getId());
            }
        }
        AccountField field = new AccountField();
        field.setName(name);
        field.setValue(value.toString());
        // Matching is by name only, so every earlier field with that name is removed, whatever its
        // value.
        for (Iterator<AccountField> it = Fields.iterator(); it.hasNext(); ) {
            if (field.equals(it.next())) {
                it.remove();
            }
        }
        // The field added most recently goes first.
        Fields.add(0, field);
    }

    /**
     * One section: a null header entry followed by the fields (their expandables stay nested).
     */
    public List<AccountField> getFieldsOrganized() {
        List<AccountField> organized = new ArrayList<>();
        // The null entry stands for the section header, so anything reading this list must allow
        // null.
        organized.add(null);
        organized.addAll(Fields);
        return organized;
    }

    /**
     * A named value; Name is a TraderAccountFieldType name or any name the server gives.
     */
    public class AccountField implements Serializable {
        private String Name;
        private String Value;
        private List<AccountField> Expandables;

        public String getName() {
            return Name;
        }

        public String getValue() {
            return Value;
        }

        public List<AccountField> getExpandables() {
            return Expandables;
        }

        public void setName(TraderAccountFieldType name) {
            // The enum's name is stored, so this field compares equal to a server field with the
            // same name text.
            Name = name != null ? name.name() : null;
        }

        public void setValue(String value) {
            Value = value;
        }

        public void setExpandables(List<AccountField> expandables) {
            Expandables = expandables;
        }

        @Override
        public boolean equals(Object o) {
            // A field without a name equals nothing, so addField with a null name never replaces
            // an earlier field.
            return o instanceof AccountField && Name != null && Name.equals(((AccountField) o).Name);
        }

        @Override
        public int hashCode() {
            return Name != null ? Name.hashCode() : 0;
        }
    }

    /**
     * The streamed balance. Its items arrive as JSON text in ItemsStr (the frame's "Items" renamed).
     */
    public static class Update extends AccountBalance {
        private String ItemsStr;

        public void processStreamerFormat() {
            if (ItemsStr != null) {
                List<AccountField> fields = JsonUtils.readObject(ItemsStr, new TypeToken<List<AccountField>>() {
                });
                setFields(fields);
                // Cleared so that a second call does not parse again and undo changes made since.
                ItemsStr = null;
            }
        }
    }
}
