/*
 * Lists the installed UPI apps that the SDK reports, as item_upi_app rows with each app's icon and
 * name. Each bind attaches a UpiAppClickListener holding this adapter and the position. On a tap
 * that listener reads upiApps and listener back from these public fields to start an intent
 * payment.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.edigital_pe.R;

import java.util.List;

import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public class UpiAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Has no methods; UpiAppClickListener casts the listener to UpiAppSelectionHandler to reach
     * the activity.
     */
    public interface UpiAppSelectionListener {
    }

    public UpiAppAdapter(List<UpiOptionsModel> upiApps, UpiAppSelectionListener listener) {
        this.upiApps = upiApps;
        this.listener = listener;
    }

    public List<UpiOptionsModel> upiApps;
    public UpiAppSelectionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_app, parent, false);
        return new UpiAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UpiAppViewHolder viewHolder = (UpiAppViewHolder) holder;
        viewHolder.iconView.setImageDrawable(upiApps.get(position).getDrawable());
        viewHolder.appNameView.setText(upiApps.get(position).getAppName());

        // The position is fixed at bind time, so upiApps must not change unless the adapter is
        // notified.
        viewHolder.itemView.setOnClickListener(new UpiAppClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return upiApps.size();
    }

    public static class UpiAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView appNameView;

        public UpiAppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_appIcon);
            appNameView = itemView.findViewById(R.id.tv_appName);
        }
    }
}
