/*
 * Shows the signed-in user's profile and sends each profile row to its own screen. onCreateView
 * binds the views and fills name, id and mobile from AppUtils.currentUser. It then passes this
 * fragment to a g8_2 object, calls its e(), and wires click listeners that start activities or,
 * for logout, open a confirmation dialog. When onProfileLoaded reports true while the fragment is
 * attached and the user has a photo file name, PhotoLoadTask downloads the image off the main
 * thread and puts it into photoView. The context field, set in onAttach and cleared in onDetach,
 * is the attachment check that this callback relies on.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.handlers.ProfileDismissListener;
import app.ui.handlers.ProfileLogoutListener;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ViewCertificate;

import java.io.InputStream;
import java.net.URL;

import app.network.AppUtils;
import app.network.MoneyTransferListener;
import app.network.ResponseListener2;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * Profile tab of the home screen. It also acts as the callback target for MoneyTransferListener
 * and ResponseListener2, which is where onProfileLoaded and onResponse come from.
 */
public class ProfileFragment extends Fragment implements MoneyTransferListener, ResponseListener2 {

    public Context context;
    /**
     * Bound in onCreateView; PhotoLoadTask.onPostExecute later puts the downloaded bitmap into it.
     */
    public ImageView photoView;
    public TextView customerNameView, userIdView, mobileView, updateKycView;
    public LinearLayout changePasswordLayout, changePinLayout, referAndEarnLayout, rateAppLayout, logoutLayout, kycLayout,
            ekycLayout, certificateLayout;
    public FloatingActionButton editFab;

	public static final int DEFAULT_CODE = 0;

	/**
	 * The cast means only HomeActivity can host this fragment; any other host makes it throw
	 * ClassCastException before the drawer is locked.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((HomeActivity)getActivity()).lockDrawer();
	}

	/**
	 * The context is kept so onProfileLoaded can tell whether the fragment is still attached.
	 * onDetach sets it back to null.
	 */
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Each lookup assumes fragment_profile_1 defines the id; a missing id gives null, and the
	 * later setText or setOnClickListener on it throws NullPointerException.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_1, container,
				false);
		photoView = (ImageView) view.findViewById(
				R.id.ivPhoto);
		customerNameView = (TextView) view.findViewById(
				R.id.tvCustomerName);
		userIdView = (TextView) view
				.findViewById(R.id.tvUserID);
		mobileView = (TextView) view.findViewById(
				R.id.tvMobileNumber);

		changePasswordLayout = (LinearLayout) view
				.findViewById(R.id.change_password_layout);
		changePinLayout = (LinearLayout) view
				.findViewById(R.id.change_pin_layout);
		referAndEarnLayout = (LinearLayout) view
				.findViewById(R.id.refer_and_earn_layout);
		logoutLayout = (LinearLayout) view
				.findViewById(R.id.logout_layout);
		editFab = (FloatingActionButton) view
				.findViewById(R.id.fabEdit);
		rateAppLayout = (LinearLayout) view
				.findViewById(R.id.rate_app_layout);
		updateKycView = (TextView) view
				.findViewById(R.id.tvUpdateKYC);
		kycLayout = (LinearLayout) view
				.findViewById(R.id.kycLayout);
		TextView kycStatusView = (TextView) view
				.findViewById(R.id.tvKYCStatus);
		ekycLayout = (LinearLayout) view
				.findViewById(R.id.ekyc_layout);
		certificateLayout = (LinearLayout) view
				.findViewById(R.id.certificate_layout);

		// Underlines the update-KYC text so it reads as a link; its click handler is set further
		// down.
		updateKycView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Both KYC rows start hidden, and no statement in this class sets them back to VISIBLE.
		kycLayout.setVisibility(View.GONE);

		ekycLayout.setVisibility(View.GONE);

		// AppUtils.currentUser must already be set when the view is created. First and last name
		// are joined by a single space char, so first "First" and last "Last" show as "First
		// Last".
		customerNameView.setText(AppUtils.currentUser.getFname() + ' ' + AppUtils.currentUser.getLname());
		userIdView.setText(AppUtils.currentUser.getId());
		mobileView.setText(AppUtils.currentUser.getMobile());

		// requireContext and requireActivity throw IllegalStateException if the fragment is
		// detached; the fragment itself goes in as the third argument.
		g8_2 profileRequest = new g8_2(requireContext(),requireActivity(),this,Boolean.FALSE,5);
		profileRequest.e();

		editFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(requireContext(), ProfileNew.class);
				startActivity(i);
			}
		});

		changePasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			Intent	i = new Intent(requireContext(), ChangePassword.class);
			startActivity(i);
			}
		});

		changePinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(requireContext(), ChangePIN.class);
				startActivity(i);
			}
		});

		referAndEarnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(requireContext(), ReferAndEarn.class);
				startActivity(i);
			}
		});

		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout does not happen here. The dialog's logout button carries a
				// ProfileLogoutListener and its no button a ProfileDismissListener, each built
				// around this fragment, and the dialog is shown on the host activity.
				FragmentActivity activity = requireActivity();
				String title = getResources().getString(R.string.logout);
				String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);
				String logoutText = getResources().getString(R.string.logout);
				ProfileLogoutListener logoutListener = new ProfileLogoutListener(ProfileFragment.this);
				DialogButton logoutButton = new DialogButton(logoutText, R.drawable.ic_baseline_power_settings_new_24, logoutListener);
				String noText = getResources().getString(R.string.no);
				ProfileDismissListener dismissListener = new ProfileDismissListener(ProfileFragment.this);
				DialogButton noButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, dismissListener);
				new ConfirmDialog(activity, title, message, false, logoutButton, noButton, -111, null).show();
			}
		});

		rateAppLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the context reaches openAppInMarket; requireActivity is still called and
				// throws IllegalStateException when no activity is attached.
				Context appContext = requireContext();
				requireActivity();
				AppUtils.openAppInMarket(appContext);
			}
		});

		// The lookup key must match the service name in HomeActivity.serviceStatusList character for
		// character, including the "&". Otherwise the row's visibility follows whatever the lookup
		// returns for an unknown name.
		if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatusList)) {
			referAndEarnLayout.setVisibility(View.VISIBLE);
		}else {
			referAndEarnLayout.setVisibility(View.GONE);
		}

		updateKycView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same ProfileNew screen as the edit button; the boolean UpdateKYC extra set to
				// true is the only difference between the two entry points.
				Intent i = new Intent(requireContext(), ProfileNew.class);
				i.putExtra("UpdateKYC", true);
				startActivity(i);

			}
		});

		ekycLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(requireContext(), EKYC.class);
				startActivity(i);
			}
		});
		certificateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(requireContext(), ViewCertificate.class));
			}
		});
		return view;
	}

    /**
     * Clearing the context makes any onProfileLoaded callback that arrives after detach do
     * nothing.
     */
    public void onDetach() {
		super.onDetach();
		context = null;
	}

    @Override
    public void onProfileLoaded(Boolean isGranted) {
        // All three checks must pass before a download starts: the callback reports true, context
        // is non-null (still attached), and the trimmed photo file name is not empty.
        if (isGranted) {
            if (context != null) {
                if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                    // The file name is appended to PHOTO_BASE_URL as is, with no separator added
                    // here, and the URL is passed as the single element of the task's argument
                    // array.
                    new PhotoLoadTask().execute(new String[]{AppConfig.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file()});
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse(String status, boolean isError) {

    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and returns Object, which
     * onPostExecute casts back to Bitmap on the main thread.
     */
    public class PhotoLoadTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // Reads only the first element, matching the one-element array from onProfileLoaded;
            // the String[] cast holds because that array is passed directly as the varargs
            // parameter.
            String link = ((String[]) objects)[0];
            Bitmap bitmap = null;
            // A malformed URL, network error or other exception is printed and leaves bitmap null;
            // decodeStream also returns null for data it cannot decode.
            try {
                URL url = new URL(link);
                InputStream is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

}
