/*
 * Shows a single page holding a QR code of the given string, that string split into dash-separated
 * groups of three, and the user's name and phone when a user is given. The constructor starts
 * GenerateCodeTask, which builds the bitmap off the UI thread into the qrcode field. Until the
 * task finishes, instantiateItem leaves the image empty. When it completes, it calls
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE the pager drops the page
 * and instantiates it again, now with the bitmap.
 */
package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.utils.S;

public class QRPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflator;
    private String content;
    /**
     * Written by GenerateCodeTask. It stays null until the task ends, and also when encoding
     * fails.
     */
    Bitmap qrcode;
    private User user;


    public QRPagerAdapter(Context context, String data,User user) {
        mContext = context;
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = data;
        this.user=user;
        new GenerateCodeTask().execute();

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to rebuild the page on every data change, which is how the finished QR
        // bitmap reaches the screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mInflator.inflate(R.layout.item_qr_adapter, null);
        ImageView qrcodeImage = (ImageView) v.findViewById(R.id.imageView1);
        // Before the bitmap exists, the ImageView keeps whatever the layout gives it.
        if (qrcode != null) {
            qrcodeImage.setImageBitmap(qrcode);
        }

        TextView codeView = (TextView) v.findViewById(R.id.code);
        String lastContent = "";
        // A dash goes before every third character after the first, so "123456789" becomes
        // "123-456-789" and "12345" becomes "123-45".
        for (int i = 0; i < content.length(); i++) {
            if (i % 3 == 0 && i != 0)
                lastContent = lastContent + "-";

            lastContent = lastContent + content.substring(i, i + 1).toString();
        }
        codeView.setText(lastContent);
        // The user is optional; without one, the name and phone views keep their layout text.
        if(user!=null){
            ((TextView) v.findViewById(R.id.userName)).setText(user.getProfile().getFullname());
            ((TextView) v.findViewById(R.id.userPhone)).setText(user.getProfile().getCountryCode()+" "+user.getProfile().getPhone());
        }

        Foo.View.onCreate(v);

        // The page adds itself to the container and returns that same view as its key, which
        // isViewFromObject checks by identity.
        container.addView(v);

        return v;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    private Bitmap generateQRCodes(String content) {

        // The code is rendered as a square of dipToPixels(200) on each side.
        int size = S.utils.dipToPixels(mContext,200.0F);
        Bitmap bitmapq;
        try {
            // A WriterException is logged and turned into a null bitmap, so the page simply shows
            // no code.
            bitmapq = encodeAsBitmap(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {

            e.printStackTrace();
            bitmapq = null;
        }
        return bitmapq;

    }

    Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format, int imgWidth, int imgHeight) throws WriterException {
        Bitmap bitmap = null;
        // Null content yields no bitmap without calling the writer.
        if (contentsToEncode == null) {
            return null;
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Content the writer rejects with IllegalArgumentException also yields null rather
            // than an exception.
            result = writer.encode(contentsToEncode, format, imgWidth, imgHeight);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // The matrix's own dimensions are used, not the requested ones. Each set module becomes a
        // black pixel and each clear one white, in RGB_565 with no alpha.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }

    private class GenerateCodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        // can use UI thread here
        @Override
        protected void onPostExecute(final String result) {

            // Runs on the UI thread after doInBackground, so the pager can safely re-instantiate
            // the page with qrcode now set.
            notifyDataSetChanged();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(String... args) {

            // Runs on a worker thread, keeping the per-pixel encoding off the UI thread.
            qrcode = generateQRCodes(content);

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
