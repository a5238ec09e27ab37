package net.lanranor.appgrade.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ProductDetailFragment extends Fragment {

    public static ProductDetailFragment newInstance(long objectId, String eventSlug) {
        ProductDetailFragment f = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }
}
