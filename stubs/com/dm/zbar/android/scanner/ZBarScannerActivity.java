// Stand-in for the ZBar scanner activity (a camera device that can't be had here). With no camera
// to read from, it answers as the scanner does when it cannot scan: cancelled, with ERROR_INFO.
// A scan that worked comes back as RESULT_OK with the code's text in the SCAN_RESULT extra.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("ERROR_INFO", "No camera to scan with"));
        finish();
    }

}
