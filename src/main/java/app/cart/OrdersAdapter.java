/*
 * Shows OrderItem entries in an ItemAdapter-based list. isForItem claims OrderItem objects,
 * onCreateViewHolder inflates the configured layout into an OrderViewHolder, and bindViewHolder
 * copies the order's fields into its text views, reformatting the date. Tapping a row starts
 * OrdersDetailsActivity for a result. The order id for that tap is read back from the bound id
 * text view, so binding must fill that view.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.TextViewUtils;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.recycler.ItemAdapter;
import app.recycler.ItemViewHolder;

public class OrdersAdapter extends ItemAdapter {

    public Context context;
    public Activity activity;
    public int layoutId;

    @Override
    public boolean isForItem(Object item) {
        return item instanceof OrderItem;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        return new OrderViewHolder(inflate(parent, layoutId));
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, Object o) {
        OrderViewHolder castHolder = (OrderViewHolder) holder;
        OrderItem order = (OrderItem) o;

        castHolder.idText.setText(order.id);
        castHolder.orderIdText.setText(order.orderId);
        // OrderStatusText turns the status into display text using the adapter's context.
        castHolder.statusText.setText(OrderStatusText.getStatusText(context, order.status));
        castHolder.totalPriceText.setText(order.totalPrice);
        // Stays empty when parsing fails, and setText is still called, so a malformed date shows a
        // blank field rather than text left over from an earlier row.
        String format = "";
        try {
            // Converts the stored yyyy-MM-dd date to dd-MM-yy, which reverses the fields and keeps
            // only the last two year digits.
            Date dt = new SimpleDateFormat("yyyy-MM-dd").parse(order.orderDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
            format = sdf.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        castHolder.orderDateText.setText(format);
    }

    public OrdersAdapter(Context context, Activity activity, int layoutId) {
        this.context = context;
        this.activity = activity;
        this.layoutId = layoutId;
    }

    public class OrderViewHolder extends ItemViewHolder<OrderItem> {

        public TextView statusText, orderIdText, orderDateText, totalPriceText, idText;

        public OrderViewHolder(View view) {
            super(view);

            statusText = view.findViewById(R.id.tvStatus);
            orderIdText = view.findViewById(R.id.tvOrderID);
            orderDateText = view.findViewById(R.id.tvOrderDate);
            totalPriceText = view.findViewById(R.id.tvTotalPrice);
            idText = view.findViewById(R.id.tvID);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id travels under the "OrderID" extra, and request code 9876 is the code
                    // the activity receives in its result callback.
                    Intent intent = new Intent(context, OrdersDetailsActivity.class);
                    TextViewUtils.putExtraText(idText, intent, "OrderID");
                    activity.startActivityForResult(intent, 9876);
                }
            });
        }
    }
}
