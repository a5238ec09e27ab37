package net.lanranor.appgrade.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ProductFragment extends Fragment {

    public static ProductFragment newInstance(String type) {
        ProductFragment f = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }
}
