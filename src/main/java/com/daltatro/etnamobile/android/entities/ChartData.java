/*
 * Carries one candle's prices and volume as nullable values, plus a completion flag; all are
 * read-only except the public Key field.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One candle. A streamed candle's Key is "symbol|...:period"; Time is epoch ms.
 */
public class ChartData implements Serializable {
    /**
     * Public, unlike the other fields, so code can read or set the stream key without an accessor.
     */
    public String Key;
    private Long Time;
    private Double Open;
    private Double High;
    private Double Low;
    private Double Close;
    private Double Volume;
    private boolean IsCompleted;

    public Long getTime() {
        return Time;
    }

    public Double getOpen() {
        return Open;
    }

    public Double getHigh() {
        return High;
    }

    public Double getLow() {
        return Low;
    }

    public Double getClose() {
        return Close;
    }

    public Double getVolume() {
        return Volume;
    }

    public boolean isCompleted() {
        return IsCompleted;
    }
}
