/*
 * Shows a package's channels as swipeable tabs, one tab per channel category. The package title
 * and a serialized list of DTHChannel entries arrive as Intent extras. onCreate adds one tab per
 * entry and connects a ViewPager whose ChannelsPagerAdapter builds a DTHChannelFragment for each
 * position from that entry's details list. Tab i and page i both come from channels.get(i), so
 * they line up by index. Listeners on both widgets keep swipes and tab taps in step.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import recharge.ui.listeners.AdisDTHChannelsTabListener;
import recharge.ui.listeners.DTHChannelFragment;

public class AdisDTHChannelsActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthchannels);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras are needed; if either is missing, the title stays unset and no tabs or pages
        // are created.
        if (intent.hasExtra("PackageName") && intent.hasExtra("channelList")) {
            String title = intent.getStringExtra("PackageName");
            ArrayList<DTHChannel> channels = (ArrayList<DTHChannel>) intent.getSerializableExtra("channelList");

            getSupportActionBar().setTitle(title);

            for (int i = 0; i < channels.size(); i++) {
                DTHChannel channel = channels.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(channel.getCategory());
                tabLayout.addTab(tab);

                // Each pass replaces the adapter, so only the one from the last pass stays. Its
                // count is the tab total; for example, three channels give tab counts 1, 2 and 3,
                // and a final count of 3 when the layout started with no tabs.
                ChannelsPagerAdapter adapter = new ChannelsPagerAdapter(getSupportFragmentManager(), AdisDTHChannelsActivity.this, tabLayout.getTabCount(), channels);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new AdisDTHChannelsTabListener(AdisDTHChannelsActivity.this));
            }

        }
    }

    /**
     * The page count is fixed when the adapter is built rather than read from the list, so it must
     * not exceed channels.size(), or getItem would index past the end.
     */
    public class ChannelsPagerAdapter extends FragmentPagerAdapter {

        public int count;
        public ArrayList<DTHChannel> channels;

        public ChannelsPagerAdapter(FragmentManager fm, Context context, int count, ArrayList<DTHChannel> channels) {
            super(fm);
            this.count = count;
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page receives only its own channel's details list, stored under the key
            // channelDetailsList.
            bundle.putSerializable("channelDetailsList", channels.get(position).getDetailsList());

            Fragment fragment = new DTHChannelFragment();
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the action bar up arrow through onBackPressed, so it behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
