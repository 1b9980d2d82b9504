/*
 * Shows the camera in a SurfaceView, decodes barcodes with the Play Services Vision detector, and
 * returns the first decoded value to the calling activity. The ScanType extra chooses which
 * formats are detected and how a hit is returned: tickets as the raw value plus a BarcodeType
 * code, settings as JSON that must parse into SettingsObject, or otherwise a message with
 * Constants.RESULT_WRONG_BARCODE. The camera starts from the surface callback, which asks for the
 * camera permission when it is missing and rebuilds the detector once permission is granted.
 * onPause releases the source and clears cameraSourceInUse, which makes the next onResume build a
 * fresh one.
 */
package com.alvara.ticketvalidation.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.Gson;
import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.Constants;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.enums.ScanType;
import com.alvara.ticketvalidation.objects.SettingsObject;

import java.io.IOException;

public class ScanActivity extends TVSActivity {

    private static final String TAG = "SCAN_ACTIVITY";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * reply.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    private CameraSource cameraSource;
    // Set while a source that onPause has not released exists
    private boolean cameraSourceInUse;

    SurfaceView surfaceView;
    String intentData = "";

    private ScanType scanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle EXTRAS = getIntent().getExtras();
        this.scanType = ScanType.fromValue(EXTRAS.getInt("ScanType"));
        // The account button is hidden only when scanning settings.
        this.showAccountButton = (this.scanType != ScanType.Settings);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume because onPause releases the camera source, and a released
        // source cannot be started again. A new detector and source are built here each time,
        // unless a granted camera permission has just built and started one.
        if (!cameraSourceInUse) {
            initialiseDetectorsAndSources();
        }

        Log.d(TAG, "onResume: gaVersion = " + GoogleApiAvailability.getInstance().getClientVersion(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        cameraSource.release();
        cameraSourceInUse = false;
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED with no
        // data.
        finish();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_scan);
        super.initViews();

        surfaceView = findViewById(R.id.surface_view);
    }

    private void initialiseDetectorsAndSources() {

        // The camera can only be started on an existing surface, so starting is triggered from
        // surfaceCreated, and surfaceDestroyed stops the preview.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                checkPermissionsAndStartCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });

        setBarcodeDetector();
    }

    private void setBarcodeDetector() {

        // Tickets may be Code 128 or QR codes, settings are always QR codes
        int barcodeFormats;
        switch (scanType) {
            case Ticket:
                // Formats are bit flags, so OR-ing them makes the detector report either kind.
                barcodeFormats = Barcode.CODE_128 | Barcode.QR_CODE;
                break;
            case Settings:
                barcodeFormats = Barcode.QR_CODE;
                break;
            default:
                barcodeFormats = 0;
                break;
        }

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(barcodeFormats)
                .build();

        // Building the source here and setting the flag means the onResume that follows a
        // permission grant does not build a second source.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();
        cameraSourceInUse = true;

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // When several codes are in view only the first item by position is used, and
                // processing stops there because the result is returned and the activity finishes.
                if (barcodes.size() != 0) {
                    String barcodeValue = barcodes.valueAt(0).displayValue;
                    int barcodeFormat = barcodes.valueAt(0).format;
                    handleBarCodeScan(barcodeValue, barcodeFormat);
                    intentData = barcodeValue;
                }
            }

            @Override
            public void release() { }
        });
    }

    private void handleBarCodeScan(String barcodeValue, int barcodeFormat) {
        Log.d(TAG, "receiveDetections: " + barcodeValue);

        switch (scanType) {
            case Ticket: {
                // All linear formats are reported as Code 128
                BarcodeType barcodeType;
                if (barcodeFormat == Barcode.CODE_128 || barcodeFormat == Barcode.CODE_39
                        || barcodeFormat == Barcode.CODE_93 || barcodeFormat == Barcode.CODABAR)
                    barcodeType = BarcodeType.Code128;
                else if (barcodeFormat == Barcode.QR_CODE)
                    barcodeType = BarcodeType.QRCode;
                else
                    barcodeType = BarcodeType.None;

                Intent RETURN = new Intent();
                RETURN.putExtra("Barcode", barcodeValue);
                // The enum's integer value is sent, so the caller has to map it back to a
                // BarcodeType.
                RETURN.putExtra("BarcodeFormat", barcodeType.getValue());
                setResult(RESULT_OK, RETURN);
                finish();
                break;
            }
            case Settings:
                try {
                    // Parsed only to check that the code holds valid settings JSON
                    new Gson().fromJson(barcodeValue, SettingsObject.class);

                    Intent RETURN = new Intent();
                    RETURN.putExtra("SettingsJson", barcodeValue);
                    setResult(RESULT_OK, RETURN);
                    finish();
                } catch (Exception e) {
                    Log.d(TAG, "receiveDetections: " + e.getLocalizedMessage());

                    Intent RETURN = new Intent();
                    RETURN.putExtra("Message", app.getAppLabel("ScanErrorGenericMsg"));
                    setResult(Constants.RESULT_WRONG_BARCODE, RETURN);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the first entry is checked because a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: permission granted, so start camera");
                // surfaceCreated has already run by the time permission is granted, so the
                // detector and source are rebuilt and started here directly.
                setBarcodeDetector();

                try {
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            else {
                // finish is passed as the callback, so the screen closes after the permission
                // message is handled.
                showMessage(app.getAppLabel("CameraPermissionNeededTitle"), app.getAppLabel("CameraPermissionNeededMessage"), MessageLevel.Info, this::finish);
            }
        }
    }

    private void checkPermissionsAndStartCamera() {
        try {
            // When the permission is already held the preview starts at once; otherwise the
            // request's answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            }
            else {
                Log.d(TAG, "checkPermissionsAndStartCamera: no permissions, so ask");
                ActivityCompat.requestPermissions(ScanActivity.this, new
                        String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
