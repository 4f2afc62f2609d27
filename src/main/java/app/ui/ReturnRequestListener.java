/*
 * Opens the return-request bottom sheet for one ordered product. On click it creates a
 * ReturnRequestDialog and inflates return_layout. It binds the layout's views into the dialog's
 * fields, fills them from the order data, shows the sheet and attaches ReturnSubmitListener to the
 * submit control. One dialog object is then shared by the sheet, the submit handler and the server
 * reply.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.edigital_pe.R;

import app.network.AppUtils;

public class ReturnRequestListener implements View.OnClickListener {

    public final OrdersDetailsActivity activity;
    public final String orderId;
    public final String productDetailsId;
    public final String productId;
    public final String productName;
    /**
     * Variant and quantity are kept as views rather than strings and are read when the click
     * happens.
     */
    public final TextView txtProductVariant;
    public final TextView txtQuantity;
    public final String amount;

    public ReturnRequestListener(
            OrdersDetailsActivity activity,
            String orderId,
            String productDetailsId,
            String productId,
            String productName,
            TextView txtProductVariant,
            TextView txtQuantity,
            String amount
    ) {
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.productId = productId;
        this.productName = productName;
        this.txtProductVariant = txtProductVariant;
        this.txtQuantity = txtQuantity;
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {

        // The activity is passed as both context and activity; ReturnRequestDialog.onResponse
        // later casts the second back to OrdersDetailsActivity.
        ReturnRequestDialog details = new ReturnRequestDialog(
                activity,
                activity,
                orderId,
                productDetailsId,
                productId,
                productName,
                FormInputHelper.getTrimmedText(txtProductVariant),
                FormInputHelper.getTrimmedText(txtQuantity),
                amount
        );

        // Inflated with no parent because the BottomSheetDialog becomes its container through
        // setContentView.
        View layout = LayoutInflater.from(activity).inflate(R.layout.return_layout, null);

        // Every view field must be bound before the setText calls below and before any reply
        // reaches the dialog, since both use them.
        details.productImage = layout.findViewById(R.id.ivProductImage);
        details.productNameView = layout.findViewById(R.id.tvProductName);
        details.variantView = layout.findViewById(R.id.tvProductVariant);
        details.quantityView = layout.findViewById(R.id.tvQuantity);
        details.reasonInput = layout.findViewById(R.id.txtReason);
        details.submitButton = layout.findViewById(R.id.submit);
        details.amountView = layout.findViewById(R.id.tvAmount);

        AppUtils.loadPlaceholderImage(details.context, details.productImage, details.productId);

        details.productNameView.setText(details.productName);
        details.variantView.setText(details.variant);
        details.quantityView.setText(details.quantity);
        details.amountView.setText(details.amount);

        // Built from the dialog's context, which here is the same activity.
        details.bottomSheet = new BottomSheetDialog(details.context);
        details.bottomSheet.setContentView(layout);
        details.bottomSheet.show();

        // Attached after show; the listener holds this same dialog object, so validation and the
        // request use the views bound above.
        details.submitButton.setOnClickListener(new ReturnSubmitListener(details));
    }
}
