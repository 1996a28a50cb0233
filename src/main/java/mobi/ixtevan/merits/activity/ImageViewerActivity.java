/*
 * Shows a picture handed over as bytes in the launching intent, with the description of the
 * accompanying news item, and lets the user zoom it through PhotoViewAttacher. imageBitmap is the
 * state the parts share: onCreate fills it from the intent, DownloadImageTask can replace it with
 * a picture fetched from a URL, and the context menu either saves it to the gallery or writes it
 * to a JPEG file and offers it to other apps. shareImage opens that menu on demand rather than
 * waiting for a long press.
 */
package mobi.ixtevan.merits.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.merits.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends Activity {

    private ProgressDialog pd;
    /**
     * The picture that save and share act on; set in onCreate and replaced when DownloadImageTask
     * finishes.
     */
    private Bitmap imageBitmap;
    private Button closeImageBtn;
    /**
     * Read from the PARAM_NEWS extra in onCreate. Its description is shown, and its brand name and
     * description go into shared posts, so it must not be null.
     */
    News news = null;
    /**
     * Item ids for the two context menu entries, matched again in onContextItemSelected.
     */
    final int CONTEXT_MENU_SAVE = 1;
    final int CONTEXT_MENU_SHARE = 2;
    private TextView desctxt;
    /**
     * Intent extra keys: PARAM_PICTURE holds the encoded image bytes and PARAM_NEWS a serialized
     * News.
     */
    public final static String PARAM_PICTURE = "picture";
    public final static String PARAM_NEWS = "brand";

    private PhotoViewAttacher mAttacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        closeImageBtn = (Button) findViewById(R.id.closeImage);
        // Both extras are required: a missing picture array throws here, and decodeByteArray gives
        // null for bytes that are not a decodable image.
        byte[] picture = getIntent().getExtras().getByteArray(PARAM_PICTURE);
        Bitmap bmp = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        imageBitmap = bmp;
        news = (News) getIntent().getExtras().getSerializable(PARAM_NEWS);

        ImageView mImageView = (ImageView) findViewById(R.id.iv_photo);
        desctxt = (TextView) findViewById(R.id.newsdesc);
        FrameLayout layout = (FrameLayout) findViewById(R.id.mainframe);
        // The dialog is created now but is only shown while DownloadImageTask runs.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.downloadimage));
        desctxt.setText(news.getDescription());

        mImageView.setImageBitmap(bmp);
        // The attacher adds pinch and double-tap zoom to the image view and is released in
        // onDestroy.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher's listeners and its references to the image view once the activity
        // is gone.
        mAttacher.cleanup();

    }

    /**
     * Loads a bitmap from a URL off the main thread and shows pd meanwhile. It then puts the
     * result in the given view and in imageBitmap.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Context cntx;
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage, Context cntx) {
            this.bmImage = bmImage;
            this.cntx = cntx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        /**
         * Only the first URL is used. Any failure while opening or decoding is logged and yields
         * null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Storing the downloaded bitmap here makes later save and share use it instead of the
            // picture from the intent.
            imageBitmap = result;
            pd.hide();
            // Scaled to 450 by 350 pixels whatever the source proportions, so a 900 by 900 picture
            // is squashed. imageBitmap keeps the full-size result.
            Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(result, 450, 350, true));
            bmImage.setImageDrawable(drawable);
        }
    }

    public void closeImage(View view) {
        finish();
    }

    /**
     * Registering the view and then opening the menu right away lets a plain click show the
     * save/share menu, which would otherwise need a long press.
     */
    public void shareImage(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
    }

    /**
     * Both loader methods look up the object stored under the feature_overlay_loader id and cast
     * it to FeatureActivityOverlay before hiding or showing it on this activity.
     */
    public void hideLoader() {
        ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).hideOverlay(this);
    }

    public void showLoader() {
        ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).showOverlay(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, CONTEXT_MENU_SAVE, 0, getResources().getString(R.string.saveimage));
        menu.add(0, CONTEXT_MENU_SHARE, 0, getResources().getString(R.string.sharepost));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_SAVE:
                // Adds the bitmap to the device media store with a fixed title and description,
                // and returns the new entry's URI as a string.
                String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, "demo_image", "demo_image");
                // insertImage gives null when the gallery could not take the picture.
                if (imagePath == null) {
                    Toast.makeText(this, "Image could not be saved", Toast.LENGTH_LONG).show();
                    break;
                }
                Uri uri = Uri.parse(imagePath);
                Toast.makeText(this, "Image Saved Successfully", Toast.LENGTH_LONG).show();

                break;
            case CONTEXT_MENU_SHARE:
                // Share writes the bitmap to Merits/MERITS_share.jpg on external storage at JPEG
                // quality 100, overwriting the previous share. A write error is reported and the
                // chooser is not opened.
                File folder = new File(Environment.getExternalStorageDirectory(), "Merits");
                folder.mkdirs();
                String mImageName = "MERITS_share.jpg";
                File mediaFile = new File(folder.getPath() + File.separator + mImageName);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(mediaFile);

                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    Toast.makeText(this, "Image could not be shared", Toast.LENGTH_LONG).show();
                    break;
                }
                // The URI points straight at the written file. The chooser lists apps that accept
                // a JPEG along with a subject and text.
                Uri imageUri = Uri.parse("file:///" + mediaFile.getAbsolutePath());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Needs news with a non-null brand. The subject is the brand name and the body is
                // the news description.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.getBrand().getName());
                sendIntent.putExtra(Intent.EXTRA_TEXT, news.getDescription());
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.setType("image/JPEG");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.sendto)));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Computes the tap position as a percentage of the image size; the values are not used.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

            // x and y arrive as fractions of the image, so 0.25 becomes 25.
            float xPercentage = x * 100f;
            float yPercentage = y * 100f;


        }

        /**
         * Called when the tap falls outside the displayed picture; nothing happens.
         */
        public void onOutsidePhotoTap() {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
