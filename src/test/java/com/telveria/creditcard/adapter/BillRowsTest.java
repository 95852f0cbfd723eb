/*
 * Binds rows of MgrAdapter and MgrCardAdapter directly, reusing one ViewHolder across several
 * bills. This checks that each bind sets the views it uses instead of keeping the previous bill's
 * state. Bills are built from JSON with Gson through bill(), whose type, billStatus and isOverdue
 * decide how a row looks. The final check puts MgrCardAdapter in a real RecyclerView and empties
 * its list.
 */
package com.telveria.creditcard.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telveria.creditcard.bean.Bill;
import com.telveria.creditcard.bean.Mgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.telveria.creditcard.R.id.*;
import static org.junit.Assert.*;

/** The home page's bill rows as rows are recycled from one bill to another, and its header. */
@RunWith(RobolectricTestRunner.class)
public class BillRowsTest {
    /**
     * bankName is "Bank" plus billStatus, for example "Bank3", so the bills can be told apart by
     * their text.
     */
    static String bill(String type, String billStatus, String isOverdue) {
        return "{\"type\":\"" + type + "\",\"billStatus\":\"" + billStatus + "\",\"isOverdue\":\"" + isOverdue
                + "\",\"bankName\":\"Bank" + billStatus + "\",\"cardNumber\":\"1234\",\"newBalance\":\"10.00\",\"dayCount\":\"5\"}";
    }

    /**
     * Reads a child's visibility by id from the holder's item view.
     */
    static int visibility(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id).getVisibility();
    }

    @Test
    public void homeRowOfAPayableBillShowsItsAmountAndHeaderTakesAMissingBillList() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MgrAdapter adapter = new MgrAdapter(activity);
        Gson gson = new Gson();
        // Position 0 is the header, bound later with getItemViewType(0), so the two bills are
        // bound at positions 1 and 2.
        adapter.setData(gson.fromJson("{\"isLogin\":\"1\",\"billList\":[" + bill("1", "0", "0") + "," + bill("1", "1", "0") + "]}", Mgr.class));
        // The holder is built for position 1's view type and then bound to position 2 too.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        // The first bill has billStatus "0" and shows the label; the second has "1", so the amount
        // shows and the label goes.
        assertEquals(View.VISIBLE, visibility(row, tv_bills_number_txt));
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, visibility(row, tv_bills_number));
        assertEquals(View.GONE, visibility(row, tv_bills_number_txt));

        // This Mgr has no billList; binding the header must still work and put hiMessage into
        // tv_money.
        adapter.setData(gson.fromJson("{\"isLogin\":\"1\",\"hiMessage\":\"hi\"}", Mgr.class));
        RecyclerView.ViewHolder header = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(header, 0);
        assertEquals("hi", ((TextView) header.itemView.findViewById(tv_money)).getText().toString());
    }

    @Test
    public void cardRowsShowOnlyTheBillTheyAreBoundTo() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<Bill> bills = new ArrayList<>();
        // Indices 0 to 4 as (type, billStatus, isOverdue): (1,0,0), (1,3,0), (0,1,1), (0,1,0),
        // (1,1,0).
        for (String json : Arrays.asList(bill("1", "0", "0"), bill("1", "3", "0"), bill("0", "1", "1"), bill("0", "1", "0"), bill("1", "1", "0"))) {
            bills.add(new Gson().fromJson(json, Bill.class));
        }
        MgrCardAdapter adapter = new MgrCardAdapter(bills, activity);
        MgrCardAdapter.MyHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // A row that showed a bill still to be updated, then a payable one.
        adapter.onBindViewHolder(row, 0);
        // Index 0 (billStatus 0) then index 4 (billStatus 1).
        adapter.onBindViewHolder(row, 4);
        assertEquals(View.VISIBLE, visibility(row, tv_bills_number));
        assertEquals(View.GONE, visibility(row, tv_bills_number_txt));
        // A row that showed a bill not yet out, then an overdue loan, then a loan on time.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        // After the overdue loan at index 2, the on-time loan at index 3 must reset the repay
        // button's text and enabled state and the countdown colour.
        adapter.onBindViewHolder(row, 3);
        TextView repay = row.itemView.findViewById(btn_repay);
        assertEquals("立即还款", repay.getText().toString());
        assertTrue(repay.isEnabled());
        assertEquals(0xFF333333, ((TextView) row.itemView.findViewById(tv_bills_count_down)).getCurrentTextColor());

        // The row after the last bill keeps the layout's own values when the list shrinks.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Exact 1080 by 4000 specs give the list room to lay out its rows without a window.
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 1080, 4000);
        bills.clear();
        adapter.notifyDataSetChanged();
        list.measure(width, height);
        list.layout(0, 0, 1080, 4000);
        // The second measure and layout rebinds the visible rows; child 0 must show an empty bank
        // text, not "Bank0" from its first bind.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(tv_bank_info)).getText().toString());
    }
}
