// Small working replacement for the mobi.sherif.imageuploader image picker (not available from
// any registry): it takes a photo with the camera app (ACTION_IMAGE_CAPTURE into a file in the
// app's external files dir, or its cache dir) or lets the user choose an image (ACTION_GET_CONTENT,
// else ACTION_PICK, image/*), and reports a readable local file path to the host fragment's
// MediaChooseCallback; a chosen content Uri is copied into the cache dir first.
package mobi.sherif.imageuploader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaEngine {

    public interface MediaChooseCallback {
        void onResult(MediaEngine engine, Result result);
    }

    /**
     * Request codes of the two pickers; a support Fragment only allows the lower 16 bits.
     */
    public static final int REQUEST_IMAGE_TAKE = 0x4d31;
    public static final int REQUEST_IMAGE_CHOOSE = 0x4d32;

    private static final String STATE_PENDING_PATH = "mobi.sherif.imageuploader.MediaEngine.pendingPath";

    private final Fragment fragment;
    private final MediaChooseCallback callback;
    /**
     * The file the camera was asked to write, until its result arrives.
     */
    private String pendingPath;

    private MediaEngine(Fragment fragment, MediaChooseCallback callback, Bundle savedState) {
        this.fragment = fragment;
        this.callback = callback;
        if (savedState != null) {
            pendingPath = savedState.getString(STATE_PENDING_PATH);
        }
    }

    public static class Builder {

        private final Fragment fragment;
        private final Bundle savedState;

        /**
         * fragment starts the pickers, gets their results and must implement MediaChooseCallback.
         * savedState is what onSaveInstanceState wrote, or null.
         */
        public Builder(Fragment fragment, Bundle savedState) {
            this.fragment = fragment;
            this.savedState = savedState;
        }

        public MediaEngine build() {
            if (!(fragment instanceof MediaChooseCallback)) {
                throw new IllegalArgumentException("The fragment must implement MediaEngine.MediaChooseCallback");
            }
            return new MediaEngine(fragment, (MediaChooseCallback) fragment, savedState);
        }
    }

    /**
     * Starts the camera app, asking it to write the photo into a new file.
     */
    public void performImageTake() {
        Context context = fragment.getActivity();
        if (context == null) {
            deliver(Result.error());
            return;
        }
        File file;
        try {
            file = newFile(context, photoDir(context), ".jpg");
        } catch (IOException e) {
            deliver(Result.error());
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        pendingPath = file.getAbsolutePath();
        fragment.startActivityForResult(intent, REQUEST_IMAGE_TAKE);
    }

    /**
     * Lets the user choose an existing image.
     */
    public void performImageChoose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_IMAGE_CHOOSE);
    }

    /**
     * Returns true when the result belongs to one of this engine's pickers; the callback has then
     * been told the outcome.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_TAKE) {
            deliver(takeResult(resultCode, data));
            return true;
        }
        if (requestCode == REQUEST_IMAGE_CHOOSE) {
            deliver(chooseResult(resultCode, data));
            return true;
        }
        return false;
    }

    /**
     * Keeps the file the camera is writing, so the result can still be read after the host is
     * recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (pendingPath != null) {
            outState.putString(STATE_PENDING_PATH, pendingPath);
        }
    }

    private Result takeResult(int resultCode, Intent data) {
        File file = pendingPath != null ? new File(pendingPath) : null;
        pendingPath = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            return Result.canceled();
        }
        if (resultCode == Activity.RESULT_OK && file != null && file.length() > 0) {
            return Result.success(file.getAbsolutePath());
        }
        return Result.error();
    }

    private Result chooseResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return Result.canceled();
        }
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != Activity.RESULT_OK || uri == null) {
            return Result.error();
        }
        Context context = fragment.getActivity();
        if (context == null) {
            return Result.error();
        }
        File copy = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return Result.error();
            }
            try {
                copy = newFile(context, context.getCacheDir(), extensionOf(context, uri));
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return Result.success(copy.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            // Unreadable: missing, refused (SecurityException) or unknown to its provider.
            if (copy != null) {
                copy.delete();
            }
            return Result.error();
        }
    }

    private void deliver(Result result) {
        callback.onResult(this, result);
    }

    private static File photoDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            return dir;
        }
        return context.getCacheDir();
    }

    private static File newFile(Context context, File dir, String extension) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", extension, dir);
    }

    private static String extensionOf(Context context, Uri uri) {
        String type;
        try {
            type = context.getContentResolver().getType(uri);
        } catch (RuntimeException e) {
            // A provider may refuse to name the type; the image is then taken as a JPEG.
            type = null;
        }
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        return extension != null ? "." + extension : ".jpg";
    }

    public static class Result {

        private final boolean error;
        private final boolean canceled;
        private final String path;

        private Result(boolean error, boolean canceled, String path) {
            this.error = error;
            this.canceled = canceled;
            this.path = path;
        }

        static Result success(String path) {
            return new Result(false, false, path);
        }

        static Result canceled() {
            return new Result(false, true, null);
        }

        static Result error() {
            return new Result(true, false, null);
        }

        public boolean isError() {
            return error;
        }

        public boolean isCanceled() {
            return canceled;
        }

        /**
         * The image as a readable local file; null unless the result is neither an error nor
         * canceled.
         */
        public String getPath() {
            return path;
        }
    }
}
