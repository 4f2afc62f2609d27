/*
 * Shows a RecyclerView list of Bank entries, one item_nb_bank row each, with the bank's icon, its
 * name, and labels for disabled and low-success banks. Each bind attaches a
 * NetBankingClickListener that holds this adapter and the row position; on a tap that listener
 * reads banks and listener back from the adapter's public fields. loadBankIcon is static and
 * PaytmPaymentActivity also calls it for the wallet icon.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fennotro.edigital_pe.R;

import java.util.List;

import paytmsdk.Bank;

public class NetBankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Bank> banks;
    public Context context;
    /**
     * Must be a NetBankingSelectionHandler, because the click listener casts it to that type to
     * reach the activity.
     */
    public NetBankingSelectionListener listener;

    public NetBankingAdapter(Context context, List<Bank> banks, NetBankingSelectionListener listener) {
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nb_bank, parent, false);
        return new NetBankingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NetBankingViewHolder viewHolder = (NetBankingViewHolder) holder;

        loadBankIcon(context, viewHolder.iconView, banks.get(position).iconUrl);

        viewHolder.nameView.setText(banks.get(position).name);

        // Both branches set the visibility and the enabled state because rows are recycled;
        // without the else, a reused view would keep an earlier bank's disabled look. A disabled
        // item view does not dispatch clicks, so the listener set below never fires for it.
        if(banks.get(position).disabled) {
            viewHolder.disabledLabel.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(false);
        } else {
            viewHolder.disabledLabel.setVisibility(View.GONE);
            viewHolder.itemView.setEnabled(true);
        }

        if(banks.get(position).lowSuccess)
            viewHolder.lowSuccessLabel.setVisibility(View.VISIBLE);
        else
            viewHolder.lowSuccessLabel.setVisibility(View.GONE);

        // The listener keeps the index from bind time and calls banks.get(position) when tapped,
        // so the list must not change unless the adapter is notified.
        viewHolder.itemView.setOnClickListener(new NetBankingClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    /**
     * An empty URL goes straight to the placeholder. Any other URL is loaded by Glide, which shows
     * the same placeholder while loading and caches with DiskCacheStrategy.ALL. A null URL throws
     * on equals; the catch prints it and the view keeps its current image.
     */
    public static void loadBankIcon(Context context, ImageView iconView, String iconUrl) {
        try {
            if(!iconUrl.equals("")) {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(iconUrl).placeholder(R.drawable.background_7);

                requestBuilder.apply(requestOptions).into(iconView);
            } else
                iconView.setImageResource(R.drawable.background_7);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class NetBankingViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, disabledLabel, lowSuccessLabel;

        public NetBankingViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_nbIcon);
            nameView = itemView.findViewById(R.id.tv_nbName);
            disabledLabel = itemView.findViewById(R.id.tvDisabled);
            lowSuccessLabel = itemView.findViewById(R.id.tvLowSuccessRate);
        }
    }

    /**
     * Declares no methods and only types the listener field; NetBankingClickListener casts it to
     * NetBankingSelectionHandler.
     */
    public interface NetBankingSelectionListener {
    }
}
