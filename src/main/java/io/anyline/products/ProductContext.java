package io.anyline.products;

import android.content.Context;

import io.anyline.trainer.AssetContext;

/**
 * The assets of one SDK product, kept under the parameter "product".
 */
public class ProductContext extends AssetContext {

    public ProductContext(Context context, Product product) {
        // The product is stored as its string form; getProduct parses it back with
        // Product.fromString.
        setParameter("product", product.getProduct());
    }

    public Product getProduct() {
        return Product.fromString((String) getParameter("product"));
    }
}
