/*
 * Supplies one plans page per index to a view pager, choosing the fragment type from each
 * MobilePlan's Jio flag. The page count is fixed at construction apart from the plan list, and
 * each page receives its plan data and the dynamic-service flag through a fragment arguments
 * bundle.
 */
package app.network;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dth.listeners.MobilePlansFragment;
import app.dth.listeners.MobilePlansFragment2;

import com.fennotro.data.MobilePlan;

import java.util.ArrayList;

public class PlansPagerAdapter extends FragmentPagerAdapter {
    public int pageCount;
    public ArrayList<MobilePlan> plans;
    public Boolean isDynamic;

    public PlansPagerAdapter(FragmentManager fm, Context context, int pageCount, ArrayList<MobilePlan> plans) {
        super(fm);
        this.pageCount = pageCount;
        this.plans = plans;
        this.isDynamic = false;
    }
    public PlansPagerAdapter(FragmentManager fm, Context context, int pageCount, ArrayList<MobilePlan> plans, Boolean isDynamic) {
        super(fm);
        this.pageCount = pageCount;
        this.plans = plans;
        this.isDynamic = isDynamic;
    }

    @Override
    public int getCount() {
        // getItem indexes plans with the page position, so pageCount must not exceed plans.size().
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {

        Bundle args;
        Fragment frag;

        // Both branches use the same plansList and IsDynamicService keys, so the two fragment
        // classes read identical argument names.
        if(plans.get(i).getJio()) {
            // For Jio
            args = new Bundle();
            args.putSerializable("plansList", plans.get(i).getHeadingList());
            // putBoolean unboxes isDynamic, so a null passed to the second constructor fails here.
            args.putBoolean("IsDynamicService", isDynamic);
            frag = new MobilePlansFragment2();
        } else {
            // For Other Operators
            args = new Bundle();
            args.putSerializable("plansList", plans.get(i).getDetailsList());
            args.putBoolean("IsDynamicService", isDynamic);
            frag = new MobilePlansFragment();
        }
        frag.setArguments(args);
        return frag;
    }
}
