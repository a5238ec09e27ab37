/*
 * Shows the signed-in person's credential on one card. The card holds a CODE_39 barcode of the
 * credential id, followed by text rows for name and mail, company and job title, and the id
 * itself. The person is loaded in onCreate, before onCreateView builds the views from it.
 * encodeAsBitmap turns the ZXing bit matrix into a black and white bitmap, and the image view's
 * height is then set to a third of the screen width.
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.model.Person;

public class CredentialFragment extends DetailFragment {

    private LinearLayout mCardView;
    private ImageView mBarcodeImageView;
    private Person mPerson;

    /**
     * Opaque ARGB colors for set and unset matrix cells.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Requested encoding size in pixels; the view's displayed height is later set from the screen
     * width instead.
     */
    private static final float BARCODE_IMAGE_SIZE_WIDTH = 300;
    private static final float BARCODE_IMAGE_SIZE_HEIGHT = 100.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPerson = Person.retrieveMyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mInflater = inflater;

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_credential_proof_title));

        View rootView = mInflater.inflate(R.layout.fragment_entity_detail_information, container, false);

        mLinearLayoutInformation = (LinearLayout) rootView.findViewById(R.id.linearLayoutInformation);

        // The barcode is added to the card before the text rows, so it sits on top.
        mCardView = addCard();
        mCardView.addView(addBarcodeImageView());

        addCredentialInfoCard();

        return rootView;
    }

    private ImageView addBarcodeImageView() {
        mBarcodeImageView = new ImageView(getContext());

        try {
            // Returns null when the id is null or the writer rejects the content with
            // IllegalArgumentException, which leaves the image empty. A WriterException skips the
            // padding as well.
            Bitmap bitmap = encodeAsBitmap(mPerson.getCredentialId(), BarcodeFormat.CODE_39, (int)BARCODE_IMAGE_SIZE_WIDTH, (int)BARCODE_IMAGE_SIZE_HEIGHT);

            mBarcodeImageView.setImageBitmap(bitmap);
            mBarcodeImageView.setPadding(
                    (int)getContext().getResources().getDimension(R.dimen.home_cardMarginVertical),
                    (int)getContext().getResources().getDimension(R.dimen.margin_size_large),
                    (int)getContext().getResources().getDimension(R.dimen.home_cardMarginVertical),
                    0);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Layout params must exist before setBarcodeImageSizeProportion runs, because it changes
        // their height in place.
        mBarcodeImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        setBarcodeImageSizeProportion();

        return mBarcodeImageView;
    }

    private void addCredentialInfoCard() {
        addText(mCardView, mPerson.getName(), mPerson.getMail());
        addText(mCardView, mPerson.getCompanyName(), mPerson.getJobTitle());
        addText(mCardView,
                ResourceManager.getString(R.string.login_credential_id_title),
                mPerson.getCredentialId());
    }

    private void setBarcodeImageSizeProportion() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // E.g. a 1080 px wide screen gives a 360 px tall barcode.
        float proportion = 1.0f / 3.0f;
        float height = width * proportion;
        mBarcodeImageView.getLayoutParams().height = (int) height;
        mBarcodeImageView.requestLayout();
    }

    /**
     * The bitmap takes the matrix's own width and height, read back from the result rather than
     * taken from imgWidth and imgHeight.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int imgWidth, int imgHeight) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        // Null hints leave the character set to the writer's default.
        Map<EncodeHintType,Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, imgWidth, imgHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: cell (x, y) goes to index y * width + x; e.g. with width 300, cell
            // (5, 2) lands at 605.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows are packed with no gap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // UTF-8 is needed only when a character is outside Latin-1
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        // Also null for an empty string, since the loop never runs.
        return null;
    }
}
