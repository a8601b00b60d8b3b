/*
 * Lists news items in news_row rows, binding the title and a single line built from source and
 * date. Tapping a row hands that item to the processor as SELECT_NEWS.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;

import java.util.List;

/**
 * News of a symbol: title, then source and date. A tap hands the item back as SELECT_NEWS.
 */
public class NewsViewHolderAdapter extends BaseViewHolderAdapter<NewsViewHolderAdapter.NewsViewHolder, News> {

    /**
     * The wildcard lets a processor written for a supertype of News receive the selection.
     */
    private final DataProcessor<? super News> processor;

    public NewsViewHolderAdapter(Context context, List<News> news, DataProcessor<? super News> processor) {
        super(context, news);
        this.processor = processor;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(context).inflate(R.layout.news_row, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final News news = dataList.get(position);
        holder.title.setText(news.getTitle());
        // Source and date are joined by the newsSourceAndDate format string, so their order and
        // separators come from the resource.
        holder.source.setText(context.getString(R.string.newsSourceAndDate, news.getSource(), news.getDate()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured item is sent, not the position, so later list changes do not affect
                // which item is reported.
                processor.processData(ResponseType.SELECT_NEWS, news);
            }
        });
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView source;

        public NewsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.newsTitle);
            source = view.findViewById(R.id.newsSource);
        }
    }
}
