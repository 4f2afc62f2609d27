/*
 * Creates a FrameLayout with a single centred ImageView and posts a request for the QR. In
 * onResponse it parses the JSON reply. On status "1" with a non-empty img_url it queues a Volley
 * ImageRequest whose success callback puts the bitmap into the ImageView. Any other status shows
 * the reply's message as an error toast, and JSON errors are only printed.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONObject;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.VolleyHelper;

/**
 * The Razorpay tab of AllQR: asks the server for the retailer's Razorpay QR (RAZORPAY_QR, reply
 * {status, img_url | message}) and shows the downloaded image, as the RazorpayQR screen does.
 */
public class RazorpayQrFragment extends Fragment implements ResponseListener2 {

    /**
     * Assigned in onCreateView before the request is sent, so the later image callback can use it.
     */
    public ImageView qrImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        qrImage = new ImageView(inflater.getContext());
        qrImage.setAdjustViewBounds(true);
        // Full width, wrapped height and adjustViewBounds keep the downloaded image's proportions
        // as it scales to the fragment's width.
        root.addView(qrImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // An empty HashMap means the request carries no fields of its own. The reply comes back
        // through the ResponseListener2 callback below.
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.RAZORPAY_QR, new HashMap<>(), this, true).execute();
        return root;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply and a detached fragment both stop here without any message, leaving the
        // image blank.
        if (isError || getContext() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // status is read with getString and compared as text. Only "1" counts as success.
            if (jsonObject.getString("status").equals("1")) {
                // A missing img_url is handled like an empty one: nothing is downloaded, no toast
                // is shown, and the image stays blank.
                String imgUrl = jsonObject.has("img_url") ? jsonObject.getString("img_url") : "";
                if (!imgUrl.equals("")) {
                    // The queue is taken with the application context. Max width and height of 0
                    // ask Volley to decode the image at full size, and the null scale type and
                    // decode config leave Volley's defaults.
                    VolleyHelper.getInstance(requireContext().getApplicationContext()).getRequestQueue().add(
                            new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    qrImage.setImageBitmap(bitmap);
                                }
                            }, 0, 0, null, null, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Checked again because the download ends later, when the
                                    // fragment may already be detached.
                                    if (getContext() != null) {
                                        AppUtils.showToast(getContext(), MessageType.ERROR, volleyError.getMessage());
                                    }
                                }
                            }));
                }
            } else {
                // Any status other than "1" shows the server's message. A reply without a message
                // throws and is only printed below.
                AppUtils.showToast(requireContext(), MessageType.ERROR, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            // Covers unparsable JSON and a missing status key. The user sees nothing in those
            // cases.
            e.printStackTrace();
        }
    }
}
