/*
 * Shows a list of SkuDetails in a RecyclerView, one inflated product_row per item. Each holder is
 * built once and then rebound by position. Binding reads the item's title, description and price,
 * asks BillingManager's static flags whether its SKU is owned, and attaches a click handler that
 * launches the billing flow for that same item. The list and billing client are kept as passed in
 * and read again on every bind, so a change to the list shows only once the adapter is notified.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.ralmeria.polygonapp.BillingManager;
import com.ralmeria.polygonapp.R;

import java.util.List;

/**
 * One row per product: its title, description, price, whether it is owned, and a Buy button that
 * starts the billing flow. The flow's result reaches the client's listener, BillingManager.
 */
public class ProductDetailsAdapter extends RecyclerView.Adapter<ProductDetailsAdapter.ProductViewHolder> {

    /**
     * Must be an Activity by the time a Buy button is pressed, because the click handler casts it
     * to one for launchBillingFlow; inflating rows works with any Context.
     */
    private final Context context;
    private final List<SkuDetails> products;
    private final BillingClient billingClient;

    public ProductDetailsAdapter(Context context, List<SkuDetails> products, BillingClient billingClient) {
        this.context = context;
        this.products = products;
        this.billingClient = billingClient;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, while the RecyclerView itself adds the view.
        View row = LayoutInflater.from(context).inflate(R.layout.product_row, parent, false);
        return new ProductViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Final so the anonymous listener can capture the product of this bind; a recycled holder
        // gets a new listener on its next bind, so a click buys the product the row currently
        // shows.
        final SkuDetails product = products.get(position);
        holder.title.setText(product.getTitle());
        holder.description.setText(product.getDescription());
        holder.price.setText(product.getPrice());
        // The text is chosen only at bind time, so a purchase changes it only when the row is
        // bound again.
        holder.owned.setText(isOwned(product.getSku()) ? R.string.owned : R.string.not_owned);
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(product)
                        .build();
                billingClient.launchBillingFlow((android.app.Activity) context, flowParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Maps the four known SKU ids to BillingManager's flags; any other id counts as not owned.
     */
    private static boolean isOwned(String sku) {
        switch (sku) {
            case "vertices_100":
                return BillingManager.isVertices();
            case "big_radius":
                return BillingManager.isBigRadius();
            case "test_tiles_product":
                return BillingManager.isTiles();
            case "test_lines_product":
                return BillingManager.isLines();
            default:
                return false;
        }
    }

    /**
     * Looks up the five child views once per inflated row, so binding only sets text and a
     * listener.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final TextView title, description, price, owned;
        final Button buyButton;

        ProductViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.product_title);
            description = row.findViewById(R.id.product_description);
            price = row.findViewById(R.id.product_price);
            owned = row.findViewById(R.id.product_owned);
            buyButton = row.findViewById(R.id.product_buy_button);
        }
    }
}
