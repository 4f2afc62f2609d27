/*
 * Renders each help entry as a collapsible row: a numbered title with an arrow, and below it a
 * hidden panel holding one sub-row per HTML string in the entry's data list. A tap on the row
 * flips the panel and a divider between gone and visible and swaps the arrow icon. The panel's own
 * visibility is the only open/closed state. Entries with no data lines are drawn as plain,
 * unnumbered text with no arrow.
 */
package app.network;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

public class ExpandableHelpAdapter extends ArrayAdapter<RechargeHelp> {

    public Context context;
    public ArrayList<RechargeHelp> helpList;
    public int layoutRes;

    public ExpandableHelpAdapter(Context context, int layoutRes, ArrayList<RechargeHelp> helpList) {
        super(context, layoutRes, helpList);
        this.context = context;
        this.helpList = helpList;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and rebuilds its sub-rows, so a row always starts
        // collapsed when it is drawn; an expanded state does not survive a redraw.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);

        TextView txt = view.findViewById(R.id.txt);
        ImageView imageView = view.findViewById(R.id.imageView);
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
        TextView tvCount = view.findViewById(R.id.tvCount);
        View v = view.findViewById(R.id.view);

        // The addition runs before the string join because it sits to the left: position 2 gives
        // (2 + 1) + "." = "3.", so the first entry shows "1.".
        String count_tag = position + 1 + ".";
        tvCount.setText(count_tag);

        RechargeHelp help = helpList.get(position);

        txt.setText(help.getTitle());
        imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        linearLayout.setVisibility(View.GONE);
        v.setVisibility(View.GONE);

        for(String str : help.getDataList()) {
            View sub_list_view = LayoutInflater.from(context).inflate(R.layout.list_sub_item_help, null);
            TextView txt_sub_item = sub_list_view.findViewById(R.id.txt);

            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_sub_item.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt_sub_item.setText(Html.fromHtml(str));
            }
            linearLayout.addView(sub_list_view);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // GONE means collapsed, so this tap opens the panel; any other visibility is
                // treated as open and closes it.
                if (linearLayout.getVisibility() == View.GONE) {
                    imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
                    linearLayout.setVisibility(View.VISIBLE);
                    v.setVisibility(View.VISIBLE);
                } else {
                    imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
                    linearLayout.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }
            }
        });

        // With no data lines the loop added nothing, so the arrow and number are hidden and the
        // title uses the default typeface, aligned to the start; a tap still toggles the empty
        // panel and the divider.
        if (help.getDataList().size() == 0) {
            imageView.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
            txt.setTypeface(Typeface.DEFAULT);
            txt.setTextAlignment(android.widget.Button.TEXT_ALIGNMENT_TEXT_START);
        }

        return view;
    }
}
