/*
 * Binds a payment account type into a plain text row of a multitype list that shows only its
 * title; these rows set no click handling.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.PaymentAccountType;

import me.drakeet.multitype.ItemViewBinder;

public class PaymentAccountTypeBinder extends ItemViewBinder<PaymentAccountType, PaymentAccountTypeBinder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_payment_account_type, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Casts the row root to TextView, so item_payment_account_type must use a TextView as its
     * root; the ViewHolder keeps no view references because the root is the only view it writes.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull PaymentAccountType item) {
        ((TextView) holder.itemView).setText(item.getTitle());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
