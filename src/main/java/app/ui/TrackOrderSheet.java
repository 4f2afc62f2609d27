/*
 * Shows an order's tracking timeline in a bottom sheet. The constructor only stores its arguments;
 * show() inflates track_order_layout, looks up every view, fills the dates and step states, and
 * then opens a BottomSheetDialog. The view fields stay null until show() runs, and each call
 * inflates a fresh layout and dialog. Steps are driven by statusList: each entry whose
 * order_status is PROCESSING, PACKED or SHIPPED lights up one of three middle steps. Lighting up
 * means its date, a black title, a green check marker on its timeline and a black-tinted icon.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cart.OrderStatusText;

public class TrackOrderSheet {
    /**
     * Views come in matching sets: fabStep1, stepTitle1, stepDate1 and timeline2 form the
     * PROCESSING step, and so on up to timeline4 for SHIPPED. timeline1 and timeline5 are never
     * given a step marker.
     */
    public FloatingActionButton fabStep1, fabStep2, fabStep3;
    public TextView stepTitle1, stepTitle2, stepTitle3, startDateView, stepDate1, stepDate2, stepDate3, endDateView;
    public TimelineView timeline1, timeline2, timeline3, timeline4, timeline5;
    public Context context;
    /**
     * Both are parsed as yyyy-MM-dd HH:mm:ss. endDate may be the literal text "null", which show()
     * skips.
     */
    public String startDate, endDate;
    /**
     * Each entry is expected to be an object with order_status and status_date strings.
     */
    public JSONArray statusList;

    public TrackOrderSheet(Context context, String startDate, String endDate, String requestedDate, JSONArray statusList) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.statusList = statusList;
    }

    public void show() {
        View bottomSheetLayout = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);
        FloatingActionButton fabStart = bottomSheetLayout.findViewById(R.id.fab1);
        fabStep1 = bottomSheetLayout.findViewById(R.id.fab2);
        fabStep2 = bottomSheetLayout.findViewById(R.id.fab3);
        fabStep3 = bottomSheetLayout.findViewById(R.id.fab4);
        FloatingActionButton fabEnd = bottomSheetLayout.findViewById(R.id.fab5);
        TextView startDateTitle = bottomSheetLayout.findViewById(R.id.textView1);
        stepTitle1 = bottomSheetLayout.findViewById(R.id.textView2);
        stepTitle2 = bottomSheetLayout.findViewById(R.id.textView3);
        stepTitle3 = bottomSheetLayout.findViewById(R.id.textView4);
        TextView endDateTitle = bottomSheetLayout.findViewById(R.id.textView5);
        startDateView = bottomSheetLayout.findViewById(R.id.textView11);
        stepDate1 = bottomSheetLayout.findViewById(R.id.textView22);
        stepDate2 = bottomSheetLayout.findViewById(R.id.textView33);
        stepDate3 = bottomSheetLayout.findViewById(R.id.textView44);
        endDateView = bottomSheetLayout.findViewById(R.id.textView55);
        timeline1 = bottomSheetLayout.findViewById(R.id.timeline1);
        timeline2 = bottomSheetLayout.findViewById(R.id.timeline2);
        timeline3 = bottomSheetLayout.findViewById(R.id.timeline3);
        timeline4 = bottomSheetLayout.findViewById(R.id.timeline4);
        timeline5 = bottomSheetLayout.findViewById(R.id.timeline5);

        // All five timelines get the same initLine call before any step marker is swapped in
        // below.
        timeline1.initLine(0);
        timeline2.initLine(0);
        timeline3.initLine(0);
        timeline4.initLine(0);
        timeline5.initLine(0);

        // Stays empty if startDate fails to parse, so the label is blanked rather than showing the
        // raw text. The output uses an abbreviated month and a 12-hour clock with AM/PM, and both
        // follow the device's default locale.
        String sDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(startDate);
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
            sDate = newDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startDateView.setText(sDate);

        // Only the exact string "null" is skipped. In that case endDateView keeps whatever text
        // the layout gives it.
        if (!endDate.equals("null")) {
            String eDate = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(endDate);
                SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                eDate = newDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            endDateView.setText(eDate);
        }

        // A missing key or non-object entry throws JSONException and stops the loop. Steps already
        // marked stay marked, and the sheet is still shown.
        try {
            // Mark every step the order has already reached
            for (int i = 0; i < statusList.length(); i++) {
                JSONObject jsonObject = statusList.getJSONObject(i);
                String status = jsonObject.getString("order_status");
                String date = jsonObject.getString("status_date");
                // Left blank when status_date does not parse, so the step still turns black but
                // shows no date.
                String sDate2 = "";
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = sdf.parse(date);
                    SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                    sDate2 = newDateFormat.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Drawable temp;
                // Only these three statuses change the sheet, and any other order_status is
                // ignored. A status listed twice is applied twice, so the later entry's date is
                // the one shown.
                if (status.equals(OrderStatusText.PROCESSING.toString())) {
                    stepDate1.setText(sDate2);
                    stepTitle1.setTextColor(Color.BLACK);
                    timeline2.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    // getConstantState().newDrawable() followed by mutate() gives this icon its
                    // own state. That keeps the black MULTIPLY tint from reaching other drawables
                    // loaded from the same resource.
                    temp = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null).getConstantState().newDrawable();
                    temp.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fabStep1.setImageDrawable(temp);
                } else if (status.equals(OrderStatusText.PACKED.toString())) {
                    stepDate2.setText(sDate2);
                    stepTitle2.setTextColor(Color.BLACK);
                    timeline3.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    temp = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null).getConstantState().newDrawable();
                    temp.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fabStep2.setImageDrawable(temp);
                } else if (status.equals(OrderStatusText.SHIPPED.toString())) {
                    stepDate3.setText(sDate2);
                    stepTitle3.setTextColor(Color.BLACK);
                    timeline4.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    temp = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null).getConstantState().newDrawable();
                    temp.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fabStep3.setImageDrawable(temp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created after every view is filled, so the sheet opens already showing the final state.
        BottomSheetDialog bsd = new BottomSheetDialog(context);
        bsd.setContentView(bottomSheetLayout);
        bsd.show();
    }
}
