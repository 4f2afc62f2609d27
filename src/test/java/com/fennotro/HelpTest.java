/*
 * Opens the help screens with Robolectric and checks what they show, following taps from one
 * screen to the next with LoginSteps.next and open. FAQ and the older Help list are read through
 * their list adapters. The HelpNew pages are read through the frames and layouts they expose as
 * fields. Device.start runs before each test.
 */
package com.fennotro;

import static com.fennotro.LoginSteps.next;
import static com.fennotro.LoginSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.fennotro.launch.Device;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Help;
import com.fennotro.settings.HelpBillPayment;
import com.fennotro.settings.HelpBillPaymentNew;
import com.fennotro.settings.HelpDetails;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.HelpRechargeNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The FAQ and the step-by-step help pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void start() {
        Device.start();
    }

    /**
     * Reads the text of a row's TextView by id. A wrong id fails the test with a null or a cast
     * exception.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFaqListsEachQuestionWithItsAnswers() {
        FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
        ListView list = faq.findViewById(R.id.lvFAQ);
        // Six questions. Row 0 is checked in full and row 4 only for the app name in its answer.
        assertEquals(6, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so nothing depends on the
        // ListView having been laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(first, R.id.tvPosition));
        assertEquals(faq.getString(R.string.q1), text(first, R.id.txtQ));
        // The first answer is three strings joined by newlines, with no newline at the end.
        assertEquals(faq.getString(R.string.a11) + "\n" + faq.getString(R.string.a12) + "\n" + faq.getString(R.string.a13), text(first, R.id.txtA));
        View fifth = list.getAdapter().getView(4, null, list);
        assertTrue(text(fifth, R.id.txtA).contains(faq.getString(R.string.app_name)));
    }

    @Test
    public void rechargeAndBillPaymentHelpShowTheirSteps() {
        HelpNew help = Robolectric.buildActivity(HelpNew.class).setup().get();
        help.rechargeFrame.performClick();
        // The click only asks Android to start the screen; open builds the activity from the
        // started intent so its own frames can be clicked.
        HelpRechargeNew recharge = open(HelpRechargeNew.class, next(HelpRechargeNew.class));
        recharge.prepaidFrame.performClick();
        HelpDetails prepaid = open(HelpDetails.class, next(HelpDetails.class));
        assertEquals(prepaid.getString(R.string.prepaid_mobile_recharge), prepaid.getSupportActionBar().getTitle());
        assertEquals(prepaid.getString(R.string.h1), prepaid.headerText.getText().toString());
        // The prepaid page has 6 step rows; the electricity page below has 7.
        assertEquals(6, prepaid.stepsLayout.getChildCount());
        // The footer is a format string filled with the app name.
        assertEquals(prepaid.getString(R.string.h10, prepaid.getString(R.string.app_name)), prepaid.footerText.getText().toString());

        // The same HelpNew instance is clicked again; next reads the intent this second click
        // started, because the recharge intents were already taken.
        help.billPaymentFrame.performClick();
        HelpBillPaymentNew bills = open(HelpBillPaymentNew.class, next(HelpBillPaymentNew.class));
        assertEquals(bills.getString(R.string.help_str), bills.helpText.getText().toString());
        bills.electricityFrame.performClick();
        HelpDetails electricity = open(HelpDetails.class, next(HelpDetails.class));
        assertEquals(7, electricity.stepsLayout.getChildCount());
        assertEquals(electricity.getString(R.string.h61), text(electricity.stepsLayout.getChildAt(0), R.id.tvNews));
    }

    @Test
    public void theOlderHelpListOpensPagesWhoseTopicsExpandOnATap() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ListView menu = help.findViewById(R.id.lvHelp);
        // Item 1 of the menu opens HelpBillPayment. The view argument is null, which the click
        // handling must accept.
        menu.performItemClick(null, 1, 1);
        HelpBillPayment bills = open(HelpBillPayment.class, next(HelpBillPayment.class));
        ListView topics = bills.findViewById(R.id.lvBillPayment);
        assertEquals(5, topics.getAdapter().getCount());
        // Row 2 of the five is electricity. Its body holds nine children and starts hidden.
        View electricity = topics.getAdapter().getView(2, null, topics);
        LinearLayout body = electricity.findViewById(R.id.linearLayout);
        assertEquals(9, body.getChildCount());
        assertEquals(View.GONE, body.getVisibility());
        // Tapping the row itself shows the body; the test checks only the change from GONE to
        // VISIBLE.
        electricity.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        // The closing note has no steps: a plain heading without number or arrow.
        View note = topics.getAdapter().getView(4, null, topics);
        assertEquals(View.GONE, note.findViewById(R.id.tvCount).getVisibility());
    }
}
