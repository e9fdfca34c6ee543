/*
 * Passes each result array from the HMS scan kit callback to the static
 * QRScannerView.handleScanResult, together with the view given at construction.
 */
package qrscan;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.ml.scan.HmsScan;
import com.bririlor.scanner2.QRScannerView;
import com.bririlor.scanner2.view.ScanBoxView;

public final class ScanResultForwarder implements ScanBoxView.ScanBoxClickListener, OnResultCallback{
    public final QRScannerView view;

    public ScanResultForwarder(QRScannerView view) {
        this.view = view;
    }

    @Override
    public void onResult(HmsScan[] results) {
        // The array is forwarded as it arrives, so the handler must cope with empty results.
        QRScannerView.handleScanResult(this.view, results);
    }
}
