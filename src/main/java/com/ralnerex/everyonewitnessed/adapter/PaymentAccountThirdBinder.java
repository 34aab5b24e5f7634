/*
 * Binds a third-party payment account into a row whose root view is a single TextView, and
 * forwards taps on that row with the account's type and number to an optional listener. The label
 * is picked by testing the type against 18 alone, so every value other than 18 gets the second
 * label.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.PaymentAccountThird;

import me.drakeet.multitype.ItemViewBinder;

public class PaymentAccountThirdBinder extends ItemViewBinder<PaymentAccountThird, PaymentAccountThirdBinder.ViewHolder> {

    private OnItemClickListener onItemClickListener;

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The root view is later cast to TextView, so item_payment_account_third must have a
        // TextView as its root, or binding throws ClassCastException.
        View root = inflater.inflate(R.layout.item_payment_account_third, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull PaymentAccountThird item) {
        String text = item.getType() == 18 ? "支付宝账号：" : "微信账号：";
        ((TextView) holder.itemView).setText(text + item.getAccount());

        // The listener is replaced on every bind so that a recycled row reports its current item;
        // a null listener turns the tap into a no-op.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(item.getType(), item.getAccount());
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {

        /**
         * item点击
         *
         * @param type    类型，18 为支付宝，其他为微信
         * @param account 账号
         */
        void onClick(int type, String account);
    }
}
