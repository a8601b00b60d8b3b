/*
 * Pairs one value with a label string resource, a FieldBehavior and an optional precision. All
 * four are final and set once in the constructor; the details lists in Order and Position are
 * built from these.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;

/**
 * One labelled value of a details list. A precision is given only for prices that are formatted later.
 */
public class Field<T> {
    private final T value;
    private final int nameResId;
    private final FieldBehavior behavior;
    private final Integer precision;

    public Field(T value, int nameResId, FieldBehavior behavior) {
        // The three-argument form leaves precision null, which marks a value that needs no later
        // price formatting.
        this(value, nameResId, behavior, null);
    }

    public Field(T value, int nameResId, FieldBehavior behavior, Integer precision) {
        this.value = value;
        this.nameResId = nameResId;
        this.behavior = behavior;
        this.precision = precision;
    }

    public T getValue() {
        return value;
    }

    public int getNameResId() {
        return nameResId;
    }

    public FieldBehavior getBehavior() {
        return behavior;
    }

    public Integer getPrecision() {
        return precision;
    }
}
