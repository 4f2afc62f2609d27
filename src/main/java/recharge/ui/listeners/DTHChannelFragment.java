/*
 * Fragment that lists the channels of one DTH category. onCreateView reads the list from the
 * "channelDetailsList" argument and shows it through the inner adapter, which draws each channel's
 * name and logo. It also adds an empty-layout view that the ListView displays when the list has no
 * rows. The arguments bundle must be set before the view is created.
 */
package recharge.ui.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.adisrecharge.DTHChannelDetails;

import java.util.ArrayList;

public class DTHChannelFragment extends Fragment {

    public ListView channelListView;
    public ArrayList<DTHChannelDetails> channelDetailsList;
    public static final int DEFAULT_INDEX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs getArguments() to be non-null and to hold an ArrayList of DTHChannelDetails under
        // this key; the cast is unchecked, so a different type fails only when an element is read.
        channelDetailsList = (ArrayList<DTHChannelDetails>) getArguments().getSerializable("channelDetailsList");

        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_channel, container, false);
        channelListView = view.findViewById(R.id.lvPlans);

        // Each channel reuses the provider_view layout: its operator_image holds the logo and
        // tvOperator holds the channel name.
        DTHChannelAdapter adapter = new DTHChannelAdapter(requireContext(), R.layout.provider_view, channelDetailsList);
        channelListView.setAdapter(adapter);

        //Set empty view if ListView have no data
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty view is attached beside the list with the list's layout params, so the
        // ListView shows it when the list has no rows.
        ((ViewGroup) channelListView.getParent()).addView(emptyView, channelListView.getLayoutParams());
        channelListView.setEmptyView(emptyView);

        return view;
    }

    public class DTHChannelAdapter extends ArrayAdapter<DTHChannelDetails> {

        public Context context;
        public ArrayList<DTHChannelDetails> channelDetails;
        public int layoutRes;

        public DTHChannelAdapter(Context context, int layoutRes, ArrayList<DTHChannelDetails> channelDetails) {
            super(context, layoutRes, channelDetails);
            this.context = context;
            this.layoutRes = layoutRes;
            this.channelDetails = channelDetails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so the logo is requested again every time a row is
            // drawn; the disk cache below serves repeats.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);

            ImageView imageView = view.findViewById(R.id.operator_image);
            TextView tvOperator = view.findViewById(R.id.tvOperator);

            DTHChannelDetails channelDetail = channelDetails.get(position);
            tvOperator.setText(channelDetail.getChannelname());

            // Load the channel logo, or show the default background when there is none
            String logo = channelDetail.getLogo();
            try {
                // A null logo makes equals throw, and the catch only logs it, leaving the image
                // view as inflated. DiskCacheStrategy.ALL keeps both the downloaded and the
                // transformed image on disk.
                if (!logo.equals("")) {
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(context).load(logo).placeholder(R.drawable.background_7).apply(options)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.background_7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
