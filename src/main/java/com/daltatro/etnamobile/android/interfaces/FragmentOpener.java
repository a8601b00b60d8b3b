package com.daltatro.etnamobile.android.interfaces;

/** Opens the screen (a fragment class) for an item a list row was tapped on. */
public interface FragmentOpener<T> {
    /**
     * fragmentClass is the screen to open; data is the tapped item.
     */
    void openDataFragment(T data, Class fragmentClass);
}
