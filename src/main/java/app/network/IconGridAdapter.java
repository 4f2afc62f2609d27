/*
 * Feeds a grid view from two parallel lists, taking each cell's text from labels and its image
 * resource from images at the same position. The label list alone sets the cell count, and each
 * requested cell is built by inflating the gridview_item layout and filling its image and text
 * views.
 */
package app.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

public class IconGridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Integer> images;
    public ArrayList<String> labels;

    public IconGridAdapter(Context context, ArrayList<String> labels, ArrayList<Integer> images) {
        this.context = context;
        this.labels = labels;
        this.images = images;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
        ImageView icon = v.findViewById(R.id.imageView);
        TextView title = v.findViewById(R.id.textView);

        // images must hold at least as many entries as labels, because the position comes from the
        // label count.
        icon.setImageResource(images.get(i));
        title.setText(labels.get(i));

        return v;
    }
}
