/*
 * Binds each bank card of a user into a row of a multitype list, filling in the bank name, card
 * number and holder name, and reports a tap on the row to an optional listener. The listener is
 * stored on the binder and read only when a tap happens, so it can be set before or after rows are
 * bound. While no listener is set, taps do nothing.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;

import me.drakeet.multitype.ItemViewBinder;

public class PaymentAccountBankCardBinder extends ItemViewBinder<User.BankCard, PaymentAccountBankCardBinder.ViewHolder> {

    /**
     * Shared by every row this binder creates; stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener;

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing attachToRoot false lets the RecyclerView add the row itself, while the parent
        // still supplies layout parameters.
        View root = inflater.inflate(R.layout.item_bank_card, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull User.BankCard item) {
        holder.mTvBankName.setText(item.getBankName());
        holder.mTvBankCard.setText(item.getCardNo());
        holder.mTvUserName.setText(item.getName());

        // A new listener is set on every bind, so a recycled row reports the card it shows now
        // rather than the card it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(20, item.getBankName(), item.getCardNo());
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvBankCard;
        TextView mTvBankName;
        TextView mTvUserName;

        public ViewHolder(View itemView) {
            super(itemView);

            mTvBankName = itemView.findViewById(R.id.tv_bank_name);
            mTvBankCard = itemView.findViewById(R.id.tv_bank_card);
            mTvUserName = itemView.findViewById(R.id.tv_user_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {

        /**
         * item点击
         *
         * @param type    类型，银行卡为 20
         * @param content 银行名称
         * @param account 卡号
         */
        void onClick(int type, String content, String account);
    }
}
