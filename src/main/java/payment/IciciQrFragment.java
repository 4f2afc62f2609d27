/*
 * Builds its view in code as a FrameLayout holding one centred ImageView, then starts a w9_2
 * request with itself as the ResponseListener. The reply arrives in onResult, which either renders
 * the returned text as a QR bitmap into that ImageView or shows a failure toast.
 */
package payment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.edigital_pe.R;
import com.google.android.gms.internal.firebase_auth_api.w9_2;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.network.AppUtils;
import app.network.MessageType;
import app.network.QrCodeGenerator;
import app.network.ResponseListener;

/**
 * The ICICI tab of AllQR: asks the server for the retailer's ICICI UPI QR content (the w9_2 QR
 * request with amount "0", as QRActivity1 does) and draws it as a QR code.
 */
public class IciciQrFragment extends Fragment implements ResponseListener {

    /**
     * Assigned in onCreateView before the request is started, so onResult always finds it set.
     */
    public ImageView qrImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        qrImage = new ImageView(inflater.getContext());
        qrImage.setAdjustViewBounds(true);
        // Full width with wrapped height plus adjustViewBounds lets the square code scale to the
        // fragment's width while keeping its proportions.
        root.addView(qrImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Started in onCreateView, so each time the view is recreated another request is sent. The
        // require calls are safe here because the fragment is attached during view creation.
        new w9_2(requireContext(), requireActivity(), "0", "2", this, true).c();
        return root;
    }

    /** On success message is the QR content; otherwise a failure toast is shown. */
    @Override
    public void onResult(Boolean status, String message) {
        // The reply may come after the fragment is detached. Returning early keeps requireContext
        // and getResources from throwing then.
        if (getContext() == null) {
            return;
        }
        if (status) {
            QrCodeGenerator qrCodeGenerator = QrCodeGenerator.getInstance(requireContext());
            qrCodeGenerator.content = message;
            // Level Q lets a reader recover from roughly a quarter of damaged codewords. Content,
            // level and margin are all assigned before toBitmap reads the generator.
            qrCodeGenerator.errorLevel = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;
            Bitmap qrBitmap = qrCodeGenerator.toBitmap();
            qrImage.setImageBitmap(qrBitmap);
        } else {
            // A failed status shows a fixed text; any message from the request is not displayed.
            AppUtils.showToast(requireContext(), MessageType.FAILURE, getResources().getString(R.string.failed_to_generate_qr_code));
        }
    }
}
