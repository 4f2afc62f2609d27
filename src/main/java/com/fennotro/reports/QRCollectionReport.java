/*
 * Shows a paged list of QR collections below a column chart of collected amounts per day. onCreate
 * shows the shimmer placeholder, starts a ServiceTypeTask and sends the graph request with this
 * activity as its ResponseListener2, so onResponse turns the reply into the chart. List pages
 * arrive through populate, the QRCollectionListener callback: the first page builds the
 * RecyclerView adapters and later pages are appended. Scrolling to the loading footer calls
 * loadNextPage, which asks for the rows after loadedCount. loadedCount and totalCount are the
 * shared paging state, and paging stops once they are equal.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.APIlib;
import com.anychart.AnyChartView;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.QRCollection;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.QRCollectionAdapter;
import app.network.QRCollectionListener;
import app.network.ResponseListener2;
import app.paging.EndlessScrollListener;
import itemclick.RecyclerItemListener;
import app.tasks.ServiceTypeTask;
import app.recycler.ItemAdapter;
import app.recycler.ItemList;
import app.recycler.MergeAdapter;
import com.anychart.charts.ColumnChart;
import com.anychart.core.series.ColumnSeries;
import com.anychart.core.JsElement;
import com.anychart.core.ui.Tooltip;
import com.anychart.core.ui.Credits;
import com.anychart.core.ui.Labels;
import com.anychart.scales.YScale;
import com.anychart.core.axes.Axis;
import com.anychart.core.Interactivity;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class QRCollectionReport extends AppCompatActivity implements QRCollectionListener, ResponseListener2 {

    /**
     * Merges the QR collection item adapter with the loading footer. It is created on the first
     * page only and reused for every later page.
     */
    public MergeAdapter adapter;
    public ShimmerFrameLayout shimmerView;
    /**
     * Loading-row footer whose onLoadMore asks for the next page.
     */
    public EndlessScrollListener loadingAdapter;

    /**
     * Number of rows shown so far. A value of 0 makes populate treat the next page as the first,
     * and loadNextPage sends it as the offset.
     */
    public int loadedCount = 0;
    /**
     * Total number of rows available. Paging stops when loadedCount reaches it.
     */
    public int totalCount = 0;

    public EmptyRecyclerView reportView;
    public RelativeLayout emptyLayout;
    /**
     * Backing list handed to the adapter through setItems. Later pages are appended to this same
     * list, so the adapter sees them without a new setItems call.
     */
    public ItemList<QRCollection> items = new ItemList<>();
    public AnyChartView chartView;

    @Override
    public void populate(ArrayList<QRCollection> collections){
        // First page: build and wire the adapters. If that page is empty, loadedCount stays 0, so
        // the next call takes this branch again.
        if(loadedCount == 0) {
            adapter = new MergeAdapter();
            reportView.setAdapter(adapter);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            // Fixed size lets RecyclerView skip re-measuring itself when rows change.
            reportView.setHasFixedSize(true);
            reportView.setLayoutManager(layoutManager);

            items = new ItemList<>();
            items.addAll(collections);

            ItemAdapter itemAdapter = new QRCollectionAdapter(this, this, R.layout.qr_collection_view);

            // Items are drawn by the QR collection adapter, and the footer is added after it
            // below.
            Collections.addAll(adapter.itemAdapters, itemAdapter);
            adapter.setItems(items);

            loadingAdapter = new EndlessScrollListener(reportView, R.layout.item_loading) {
                @Override
                public void onLoadMore(int currentPage) {
                    // Fetch more only while fewer rows are held than the total, so the footer
                    // stops requesting at the end.
                    if (items.size() < totalCount) {
                        loadNextPage();
                    }
                }
            };

            adapter.addFooter(loadingAdapter);

            // Every kind of data change refreshes the empty state, so emptyLayout shows only while
            // the list has no rows.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reportView.refreshEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reportView.refreshEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // Delegates to the two-argument overload, which already refreshes the empty
                    // state.
                    onItemRangeChanged(positionStart, itemCount);
                    reportView.refreshEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    reportView.refreshEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    reportView.refreshEmptyState();
                }
            });

            // An index of -1 appends the decoration after any already added.
            reportView.addItemDecoration(adapter.decoration, -1);
            RecyclerItemListener itemListener = new RecyclerItemListener(adapter, this, 1);
            // The listener list can be null on a new adapter, so it is created before the click
            // listener is added.
            if (itemAdapter.listeners == null) {
                itemAdapter.listeners = new ArrayList<>();
            }
            itemAdapter.listeners.add(itemListener);
        } else {
            // Later pages: append to the shared list, then notify the whole merged adapter.
            items.addAll(collections);

            loadingAdapter.setLoaded();
            adapter.notifyDataSetChanged();
        }

        // Pages of 20 and then 15 rows give loadedCount 35, which becomes the next request's
        // offset.
        loadedCount = items.size();
        reportView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Equality check only. With totalCount 0 and an empty first page, the footer is told at
        // once that there is no more data.
        if(loadedCount == totalCount)loadingAdapter.setNoMoreData();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply nothing is built, and the chart view keeps its previous content.
        if(!isError) {
            ArrayList<DataEntry> data = new ArrayList<>();
            try {
                // The reply is read as one object whose keys are dates in yyyy-MM-dd form and
                // whose values are amounts.
                JSONObject jsonObject = new JSONObject(response);
                Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = jsonObject.getString(key);

                    String dateStr = null;
                    try {
                        // A key that fails to parse leaves dateStr null, so that day is left out
                        // of the chart. The month name in dd MMM uses the default locale.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(key);
                        dateStr = new SimpleDateFormat("dd MMM").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    BigDecimal amountInBigDecimal;
                    try{
                        amountInBigDecimal = new BigDecimal(value);
                    } catch(Exception e){
                        // An unparseable amount is charted as zero rather than dropping the day.
                        amountInBigDecimal = BigDecimal.ZERO;
                    }
                    Double amountInDouble = amountInBigDecimal.doubleValue();
                    if(dateStr != null)data.add(new ValueDataEntry(dateStr, amountInDouble));
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // The chart is built from AnyChart JavaScript expressions: each object's jsBase is the
            // expression the following addJSLine statements configure.
            ColumnChart column = new ColumnChart("anychart.column()");

            // The chart is configured by emitting AnyChart JavaScript statements
            StringBuilder dataJs = new StringBuilder("[");
            for (DataEntry entry : data) {
                dataJs.append(entry.generateJs());
                dataJs.append(", ");
            }
            // Only the trailing space is cut, so the array keeps a final comma: entries a and b
            // give "[a, b,]", which a JavaScript array literal accepts. With no data the result is
            // "[]".
            if (!data.isEmpty()) dataJs.setLength(dataJs.length() - 1);
            // Locale.US keeps numbers in JavaScript syntax, for example 5.0 and not 5,0, in every
            // String.format here.
            ColumnSeries column1 = new ColumnSeries(String.format(Locale.US, column.jsBase + ".column(%s)", dataJs.append("]").toString()));
            String themeColor = getResources().getString(R.string.theme_color);
            // Column colour comes from the theme_color string resource, quoted as a JavaScript
            // string.
            APIlib.getInstance().addJSLine(String.format(Locale.US, column1.jsBase + ".color(%s);", JsElement.wrapQuotes(themeColor)));

            Tooltip seriesTooltip = new Tooltip(column1.jsBase + ".tooltip()");
            // The tooltip title shows the column's x value, which is its dd MMM label.
            APIlib.getInstance().addJSLine(String.format(Locale.US, seriesTooltip.jsBase + ".titleFormat(%s);", JsElement.wrapQuotes("{%X}")));
            APIlib.getInstance().addJSLine(String.format(Locale.US, seriesTooltip.jsBase + ".position(%s);", Position.CENTER_BOTTOM.getJsBase()));
            APIlib.getInstance().addJSLine(String.format(Locale.US, seriesTooltip.jsBase + ".anchor(%s);", Anchor.CENTER_BOTTOM.getJsBase()));
            // Offsets 0 and 5 place the tooltip centred and a little apart from its anchor at the
            // column's bottom centre.
            APIlib.getInstance().addJSLine(String.format(Locale.US, seriesTooltip.jsBase + ".offsetX(%s);", 0d));
            APIlib.getInstance().addJSLine(String.format(Locale.US, seriesTooltip.jsBase + ".offsetY(%s);", 5d));
            APIlib.getInstance().addJSLine(String.format(Locale.US, seriesTooltip.jsBase + ".format(%s);", JsElement.wrapQuotes("\u20b9{%Value}{groupsSeparator: }")));

            APIlib.getInstance().addJSLine(String.format(Locale.US, column.jsBase + ".animation(%s);", false));

            Credits credits = new Credits(column.jsBase + ".credits()");
            APIlib.getInstance().addJSLine(String.format(Locale.US, credits.jsBase + ".enabled(%s);", false));

            YScale yScale = new YScale(column.jsBase + ".yScale()");
            // Minimum 0 makes the columns start from zero instead of an automatic lower bound.
            APIlib.getInstance().addJSLine(String.format(Locale.US, yScale.jsBase + ".minimum(%s);", 0d));

            // Axis 0 is the chart's first y axis.
            Axis yAxis = new Axis(String.format(Locale.US, column.jsBase + ".yAxis(%s)", 0));
            Labels labels = new Labels(yAxis.jsBase + ".labels()");
            APIlib.getInstance().addJSLine(String.format(Locale.US, labels.jsBase + ".format(%s);", JsElement.wrapQuotes("\u20b9{%Value}{groupsSeparator: }")));

            Tooltip chartTooltip = new Tooltip(column.jsBase + ".tooltip()");
            APIlib.getInstance().addJSLine(String.format(Locale.US, chartTooltip.jsBase + ".positionMode(%s);", TooltipPositionMode.POINT.getJsBase()));
            Interactivity interactivity = new Interactivity(column.jsBase + ".interactivity()");
            // Hover by x highlights every point at the hovered category, and point position mode
            // places the tooltip at the point.
            APIlib.getInstance().addJSLine(String.format(Locale.US, interactivity.jsBase + ".hoverMode(%s);", HoverMode.BY_X.getJsBase()));

            // Attaching the chart comes last, after every configuration line has been added.
            chartView.setChart(column);
        }
    }


    public final void loadNextPage() {
        HashMap<String, String> params = new HashMap<>();
        // The offset is the number of rows already held, sent encrypted with AppUtils.encryptAes.
        params.put("offset", AppUtils.encryptAes(String.valueOf(loadedCount)));

        new ResponseHandler(QRCollectionReport.this, this, ApiUrls.QR_COLLECTION_LIST, params, QRCollectionReport.this, false, 3).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        reportView = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        emptyLayout = findViewById(R.id.empty_view);
        chartView = findViewById(R.id.barChart);

        // The empty view is registered before any adapter exists, so refreshEmptyState can toggle
        // it later.
        reportView.setEmptyView(emptyLayout);
        // The shimmer stays visible and the list hidden until populate delivers the first page.
        shimmerView.setVisibility(View.VISIBLE);
        reportView.setVisibility(View.GONE);

        new ServiceTypeTask(QRCollectionReport.this, this, this, false, 4).execute();

        String url = ApiUrls.QR_COLLECTION_GRAPH;
        HashMap<String, String> params = new HashMap<>();

        // The graph request sends no parameters, and its reply goes to onResponse.
        new ApiRequest(QRCollectionReport.this, this, url, params, this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen, so Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
