/*
 * Holds one watch list's identity, name, owner, key, description and deleted flag; the class has
 * no setters, so these values can only be set from outside it. getTypeInt turns the raw type text
 * into a number through the nested WatchListType enum.
 */
package com.daltatro.etnamobile.android.entities;

import java.util.Arrays;
import java.util.List;

public class WatchListStreamedEntity {
    private String Name;
    //Identifier of the watch list
    private String Id;
    //Type of the list: user or system list
    private String Type;
    //Id of the user owning the list
    private String UserId;
    private String Key;
    private String Description;
    //Indicates whether watch list is removed or not
    boolean IsDeleted;

    public boolean isDeleted() {
        return IsDeleted;
    }

    public String getId() {
        return Id;
    }
    public String getTypeStr() {
        return Type;
    }
    public int    getTypeInt() {
        // Converts the type text to an enum ordinal: "UserList" or "0" gives 0, while
        // "SystemList", "1", any other text or null gives 1.
        return WatchListType.getWatchListTypeConverted(Type).ordinal();
    }
    public String getUserId() {
        return UserId;
    }
    public String getKey() {
        return Key;
    }
    public String getName() {
        return Name;
    }
    public String getDescription() {
        return Description;
    }

    @Override
    public String toString() {
        return "WatchListStreamedEntity{" +
                "Name='" + Name + '\'' +
                ", Id='" + Id + '\'' +
                ", Type='" + Type + '\'' +
                ", UserId='" + UserId + '\'' +
                ", Key='" + Key + '\'' +
                ", Description='" + Description + '\'' +
                ", IsDeleted=" + IsDeleted +
                '}';
    }

    private enum WatchListType {
        USER(Arrays.asList("UserList", "0")),
        SYSTEM(Arrays.asList("SystemList", "1"));
        /**
         * Every text form that is accepted for this type; matching is exact and case-sensitive.
         */
        private List<String> synonyms;

        WatchListType(List<String> synonyms) {
            this.synonyms = synonyms;
        }

        public static WatchListType getWatchListTypeConverted(String value) {
            // Constants are checked in declaration order and the first one whose synonym list
            // contains the value is returned.
            for (WatchListType wlt : values()) {
                if (wlt.synonyms.contains(value)) return wlt;
            }
            // Any value not in either list, including null, falls back to SYSTEM rather than
            // throwing.
            return SYSTEM;
        }
    }
}
