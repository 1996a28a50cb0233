package mobi.ixtevan.merits.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Base of the app's scanner screens, built on zxing-android-embedded's CaptureActivity. The library
 * sets up the camera preview from the scan intent that IntentIntegrator builds, decodes with zxing
 * core and answers like Barcode Scanner: RESULT_OK with SCAN_RESULT / SCAN_RESULT_FORMAT, or
 * RESULT_CANCELED. Subclasses put their overlay on top with addContentView after super.onCreate.
 */
public class MyCaptureActivity extends CaptureActivity {
}
