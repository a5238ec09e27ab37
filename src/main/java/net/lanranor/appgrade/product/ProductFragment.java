/*
 * Builds a product list screen for one type by handing "product" and that type to the shared
 * entity list arguments.
 */
package net.lanranor.appgrade.product;

import net.lanranor.appgrade.EntityItemFragment;

/**
 * Product list of a type.
 */
public class ProductFragment extends EntityItemFragment {

    public static ProductFragment newInstance(String type) {
        ProductFragment f = new ProductFragment();
        f.setArguments(arguments("product", type));
        return f;
    }
}
