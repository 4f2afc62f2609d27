/*
 * Displays Product entries and handles their cart and wishlist actions. Binding fills each row,
 * builds a popup menu of the product's variants and fires the first variant's menu item at once.
 * The click handlers then read the product and variant ids back out of the row's text views and
 * submit CartUpdateTask or WishlistRequest with the holder as the callback. When those calls
 * succeed, the holder edits the shared productList in place by index and notifies the
 * MergeAdapter.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.TextViewUtils;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import app.text.UnitFormatter;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.ItemViewHolder;
import app.recycler.MergeAdapter;

public class ProductAdapter extends ItemAdapter {

    public Context context;
    public Activity activity;
    public int layoutId;
    /**
     * Adapter that is notified after productList changes; the callbacks require it to be non-null.
     */
    public MergeAdapter recyclerView;
    /**
     * List behind the rows; the cart and wishlist callbacks replace or remove its entries by
     * index.
     */
    public ItemList<Product> productList;

    public ProductAdapter(Context context, Activity activity, int layoutId, MergeAdapter recyclerView, ItemList<Product> productList) {
        this.context = context;
        this.activity = activity;
        this.layoutId = layoutId;
        this.recyclerView = recyclerView;
        this.productList = productList;
    }

    @Override
    public boolean isForItem(Object item) {
        return item instanceof Product;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ProductViewHolder(inflate(parent, layoutId));
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, Object item) {
        ProductViewHolder castHolder = (ProductViewHolder) holder;
        Product product = (Product) item;

        // setPaintFlags replaces every existing paint flag with strike-through alone, which
        // crosses out the earlier price.
        castHolder.previousRupeeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        castHolder.previousAmountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Kept in the row because the click handlers do not see the Product and read the id back
        // from this view.
        castHolder.productIdText.setText(product.getProduct_id());

        castHolder.productName.setText(product.getProduct_name());
        AppUtils.loadImageUrl(context, castHolder.productImage, product.getImage());

        BigDecimal rating;
        // A null, empty or non-numeric rating falls back to zero instead of throwing.
        try {
            rating = new BigDecimal(product.getAverage_rating());
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so "0", "0.0" and "0.00" all count as zero and hide the bar,
        // while "4.5" shows 4.5 stars. INVISIBLE keeps the bar's space in the layout.
        if(rating.compareTo(BigDecimal.ZERO) == 0) {
            castHolder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            castHolder.ratingBar.setVisibility(View.VISIBLE);
            castHolder.ratingBar.setRating(rating.floatValue());
        }

        // Only one wishlist icon is visible at a time. A hidden add icon stays INVISIBLE and keeps
        // its space, but a hidden remove icon is GONE.
        if(product.getInWishlist()) {
            castHolder.addWishlistIcon.setVisibility(View.INVISIBLE);
            castHolder.removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            castHolder.addWishlistIcon.setVisibility(View.VISIBLE);
            castHolder.removeWishlistIcon.setVisibility(View.GONE);
        }

        ArrayList<ProductDetails> list = product.getDetails_list();

        // Builds one menu item per variant, anchored to the variant text, with item order
        // following the index i in the variant list.
        PopupMenu popupMenu = new PopupMenu(context, castHolder.variantText);
        for(int i = 0; i < list.size(); i++) {
            ProductDetails details = list.get(i);
            // The label is the size, a space, then the unit name passed through UnitFormatter.
            String itemText = details.getSize() + " " + UnitFormatter.format(details.getUnit_name());
            int itemId;
            try {
                // The variant's numeric id becomes the menu item id; a non-numeric id becomes 0,
                // so several such variants would share id 0.
                itemId = Integer.parseInt(details.getProduct_details_id());
            } catch (Exception e) {
                itemId = 0;
            }
            popupMenu.getMenu().add(0, itemId, i, itemText);
        }

        // Menu selections go to ProductDetailsMenuListener, which receives the adapter, the
        // variant list and this holder.
        popupMenu.setOnMenuItemClickListener(new ProductDetailsMenuListener(this, list, castHolder));

        int id0;
        try {
            // The first variant's id selects the item triggered below. An empty list makes get(0)
            // throw, which is caught here and gives 0, and in an empty menu that id matches
            // nothing, so no selection is made.
            id0 = Integer.parseInt(list.get(0).getProduct_details_id());
        } catch (Exception e) {
            id0 = 0;
        }
        // simulate first menu item click
        popupMenu.getMenu().performIdentifierAction(id0, 0);

        // MenuOpenClickListener, which holds this popup, handles taps on the variant text.
        castHolder.variantText.setOnClickListener(new MenuOpenClickListener(this, popupMenu));
    }

    /**
     * The holder is also the cart and wishlist callback, so each request reports back to the row
     * that issued it.
     */
    public class ProductViewHolder extends ItemViewHolder<Product> implements CartListener, WishlistListener {

        public RoundRectView discountView;
        public TextView discountText;
        public ImageView addWishlistIcon;
        public ImageView removeWishlistIcon;
        public ImageView productImage;
        public TextView productName;
        public TextView amountText;
        public LinearLayout previousAmountLayout;
        public TextView previousRupeeText;
        public TextView previousAmountText;
        public ImageView addToCartButton;
        public LinearLayout countLayout;
        public ImageView removeButton;
        public TextView countText;
        public ImageView addButton;
        public RatingBar ratingBar;
        public TextView variantText;
        public TextView productIdText;
        public TextView productDetailsIdText;

        public ProductViewHolder(View view) {
            super(view);

            discountView = view.findViewById(R.id.discountView);
            discountText = view.findViewById(R.id.tvDiscount);
            addWishlistIcon = view.findViewById(R.id.ivAddWishlist);
            removeWishlistIcon = view.findViewById(R.id.ivRemoveWishlist);
            productImage = view.findViewById(R.id.ivProductImage);
            productName = view.findViewById(R.id.tvProductName);
            amountText = view.findViewById(R.id.tvAmount);
            previousAmountLayout = view.findViewById(R.id.llPreviousAmount);
            previousRupeeText = view.findViewById(R.id.tvPreviousRupee);
            previousAmountText = view.findViewById(R.id.tvPreviousAmount);
            addToCartButton = view.findViewById(R.id.ivAddToCart);
            countLayout = view.findViewById(R.id.countLayout);
            removeButton = view.findViewById(R.id.ivRemove);
            countText = view.findViewById(R.id.tvCount);
            addButton = view.findViewById(R.id.ivAdd);
            ratingBar = view.findViewById(R.id.ratingBar);
            variantText = view.findViewById(R.id.tvProductVariant);
            productIdText = view.findViewById(R.id.tvProductID);
            productDetailsIdText = view.findViewById(R.id.tvProductDetailsID);

            // Tapping the row opens ProductDetailsActivity with the id under the "ProductID"
            // extra, through a plain startActivity that expects no result.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    TextViewUtils.putExtraText(productIdText, intent, "ProductID");
                    context.startActivity(intent);
                }
            });

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count controls are shown before the server answers, and the request
                    // sends a quantity of "1".
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    new CartUpdateTask(
                            context,
                            activity,
                            ApiUrls.UPDATE_CART,
                            TextViewUtils.getText(productIdText),
                            TextViewUtils.getText(productDetailsIdText),
                            "1",
                            ProductViewHolder.this,
                            Boolean.TRUE,
                            CartUpdateTask.ADD_TO_CART_REQUEST
                    ).submit();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or non-numeric count text counts as 0, so the next quantity is 1; for
                    // example "3" sends "4". This handler does not change the count text itself.
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    quantity = quantity + 1;

                    new CartUpdateTask(
                            context,
                            activity,
                            ApiUrls.UPDATE_CART,
                            TextViewUtils.getText(productIdText),
                            TextViewUtils.getText(productDetailsIdText),
                            quantity.toString(),
                            ProductViewHolder.this,
                            Boolean.TRUE,
                            CartUpdateTask.ADD_TO_CART_REQUEST
                    ).submit();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }

                    // Decrements only from 2 or more, so "2" sends "1". At 1, or with unreadable
                    // text, the tap does nothing, so this button never takes the quantity below 1.
                    if(quantity > 1) {
                        quantity = quantity - 1;
                        new CartUpdateTask(
                                context,
                                activity,
                                ApiUrls.UPDATE_CART,
                                TextViewUtils.getText(productIdText),
                                TextViewUtils.getText(productDetailsIdText),
                                quantity.toString(),
                                ProductViewHolder.this,
                                Boolean.TRUE,
                                CartUpdateTask.REMOVE_FROM_CART_REQUEST
                        ).submit();
                    }
                }
            });

            // Both wishlist icons send the same request and differ only in the action code they
            // pass.
            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(
                            context,
                            activity,
                            ApiUrls.UPDATE_WISHLIST,
                            TextViewUtils.getText(productIdText),
                            ProductViewHolder.this,
                            Boolean.TRUE,
                            WishlistRequest.ADD_TO_WISHLIST
                    ).sendRequest();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(
                            context,
                            activity,
                            ApiUrls.UPDATE_WISHLIST,
                            TextViewUtils.getText(productIdText),
                            ProductViewHolder.this,
                            Boolean.TRUE,
                            WishlistRequest.REMOVE_FROM_WISHLIST
                    ).sendRequest();
                }
            });
        }

        /**
         * Runs only on success. It finds the product by id and then its variant by details id,
         * stores the new cart quantity, and writes both back into productList at the same index.
         */
        @Override
        public void onCartUpdated(Boolean isSuccess, String productId, String productDetailsId, String quantity) {
            if(isSuccess) {
                for(int i = 0; i < productList.size(); i++) {
                    Product product = productList.items.get(i);
                    if(product.getProduct_id().equals(productId)) {
                        ArrayList<ProductDetails> detailsList = product.getDetails_list();
                        for(int j = 0; j < detailsList.size(); j++) {
                            ProductDetails details = detailsList.get(j);
                            if(details.getProduct_details_id().equals(productDetailsId)) {
                                details.setCart_quantity(quantity);
                                detailsList.set(j, details);
                                product.setDetails_list(detailsList);
                                ItemList<Product> list = productList;
                                list.items.get(i);
                                list.items.set(i, product);
                                // Throws if the list has no adapter, before any notification is
                                // sent.
                                Objects.requireNonNull(recyclerView);
                                // The one-row change notice is followed by a whole-list change
                                // notice.
                                recyclerView.notifyItemRangeChanged(i, 1, null);
                                recyclerView.notifyDataSetChanged();
                                // The break leaves only the variant loop; the product loop keeps
                                // scanning, so every product with a matching id is updated.
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs only on success and scans every product for a matching id.
         */
        @Override
        public void onWishlistChanged(Boolean isSuccess, String productId, Integer action) {
            if(isSuccess) {
                for(int i = 0; i < productList.size(); i++) {
                    Product product = productList.items.get(i);
                    if(product.getProduct_id().equals(productId)) {
                        Boolean addToWishlist = action == WishlistRequest.ADD_TO_WISHLIST;
                        if(!addToWishlist && activity instanceof WishlistActivity) {
                            // on the wishlist screen a removed product leaves the list
                            ItemList<Product> list = productList;
                            list.items.remove(i);
                            // The adapter is told the row is gone before the whole list is
                            // refreshed below.
                            recyclerView.notifyItemRangeRemoved(i, 1);
                        } else {
                            // Every other case, including a removal outside WishlistActivity, only
                            // changes the in-wishlist flag, which bindViewHolder uses to choose
                            // which icon to show.
                            product.setInWishlist(addToWishlist);
                            ItemList<Product> list = productList;
                            list.items.get(i);
                            list.items.set(i, product);
                            Objects.requireNonNull(recyclerView);
                            recyclerView.notifyItemRangeChanged(i, 1, null);
                        }
                        // Sent after either branch, so each match also produces a whole-list
                        // change notice.
                        recyclerView.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
