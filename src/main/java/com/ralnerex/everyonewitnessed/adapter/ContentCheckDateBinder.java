/*
 * MultiType binder that shows a ContentCheckDate as a date heading row, writing getDate() into the
 * inflated item_content_check_date view.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.ContentCheckDate;

import me.drakeet.multitype.ItemViewBinder;

public class ContentCheckDateBinder extends ItemViewBinder<ContentCheckDate, ContentCheckDateBinder.ViewHolder> {

    @NonNull
    @Override
    protected ContentCheckDateBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_content_check_date, parent, false);
        return new ContentCheckDateBinder.ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ContentCheckDateBinder.ViewHolder holder, @NonNull ContentCheckDate date) {
        holder.tvDate.setText(date.getDate());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        public ViewHolder(View itemView) {
            super(itemView);
            // The root view is cast directly to TextView, so the root of item_content_check_date
            // must be a TextView or binding throws ClassCastException.
            tvDate = (TextView) itemView;
        }
    }
}
