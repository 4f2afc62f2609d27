/*
 * Shows each help entry as a numbered question with its answer. The title goes into one text view.
 * The entry's data strings are joined with <br> and rendered as HTML in a second text view. A new
 * row is inflated for every position.
 */
package app.network;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import app.util.OperatorUtils;

public class RechargeHelpAdapter extends ArrayAdapter<RechargeHelp> {

    public Context context;
    public ArrayList<RechargeHelp> helpList;
    public int layoutRes;

    public RechargeHelpAdapter(Context context, int layoutRes, ArrayList<RechargeHelp> helpList) {
        super(context, layoutRes, helpList);
        this.context = context;
        this.helpList = helpList;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);

        TextView txt = view.findViewById(R.id.txtQ);
        TextView txtA = view.findViewById(R.id.txtA);
        TextView tvPosition = view.findViewById(R.id.tvPosition);

        // Position is zero-based and no dot is added here, so position 0 shows "1".
        String position_tag = Integer.toString(position + 1);

        tvPosition.setText(position_tag);

        RechargeHelp help = helpList.get(position);

        txt.setText(help.getTitle());

        // The separator goes in only once html is non-empty: ["a", "b"] gives "a<br>b", and an
        // empty data list leaves html empty and the answer blank.
        String html = "";
        for (String s : help.getDataList()) {
            if (!html.equals("")) {
                html = OperatorUtils.concat(html, "<br>");
            }
            html = OperatorUtils.concat(html, s);
        }

        // FROM_HTML_MODE_COMPACT needs API 24 (N); earlier versions use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtA.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtA.setText(Html.fromHtml(html));
        }

        return view;
    }
}
