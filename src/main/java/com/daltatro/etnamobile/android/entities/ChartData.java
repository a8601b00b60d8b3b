package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One candle. A streamed candle's Key is "symbol|...:period"; Time is epoch ms.
 */
public class ChartData implements Serializable {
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

    public boolean isCompleted() {
        return IsCompleted;
    }
}
