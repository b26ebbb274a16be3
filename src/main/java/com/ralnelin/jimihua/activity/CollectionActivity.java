/*
 * Shows book and data collection fragments as pager pages under two tab labels, with either page
 * alone or both. The QUOTE_TYPE intent extra picks which pages exist and hides the unused tab, and
 * the IS_QUOTE flag is forwarded to every page through its arguments. Tab taps move the pager
 * through setCurrentTab, and swipes update the highlight through onPageSelected, so tabSelected
 * keeps tabs and pages in step.
 */
package com.ralnelin.jimihua.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.adapter.FragmentPagerAdapter;
import com.ralnelin.jimihua.adapter.ViewPagerAdapter;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.fragment.FragmentCollectionBook;
import com.ralnelin.jimihua.fragment.FragmentCollectionData;
import com.ralnelin.jimihua.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CollectionActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String IS_QUOTE = "quote";
    public static final String QUOTE_TYPE = "quote_type";
    /**
     * Values for the QUOTE_TYPE extra; BOTH applies when the extra is absent.
     */
    public static final int BOTH = 257;
    public static final int ONLY_BOOK = 258;
    public static final int ONLY_DATA = 259;
    public static final int RESULT_BOOK = 257;
    public static final int RESULT_DATA = 258;

    @ViewInject(id = R.id.vp_content)
    private ViewPager viewpager;
    private FragmentPagerAdapter adapter;
    @ViewInject(click = "onClick", id = R.id.tv_back)
    private TextView backTv;
    @ViewInject(click = "onClick", id = R.id.tv_novel)
    private TextView novelTv;
    @ViewInject(click = "onClick", id = R.id.tv_data)
    private TextView dataTv;

    /**
     * Pages in pager order; index 0 is the book page whenever that page exists.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentCollectionBook fragmentCollectionBook;
    private FragmentCollectionData fragmentCollectionData;

    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // Binds the annotated views before initUI uses them.
        FinalActivity.initInjectedView(this);
        initUI();
    }

    private void initUI() {

        boolean isQuote = getIntent().getBooleanExtra(IS_QUOTE, false);
        int quoteType = getIntent().getIntExtra(QUOTE_TYPE, BOTH);
        // This one Bundle instance becomes the arguments of each fragment created below.
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_QUOTE, isQuote);

        // An unknown type creates no pages, leaving the pager empty.
        switch (quoteType) {
        case BOTH:
            createBookCollection(bundle);
            createDataCollection(bundle);
            // Each create call marks its own tab, so after both have run the first tab is
            // reselected to match the pager's first page.
            tabSelected(0);
            break;
        case ONLY_BOOK:
            dataTv.setVisibility(View.GONE);
            createBookCollection(bundle);
            break;
        case ONLY_DATA:
            novelTv.setVisibility(View.GONE);
            createDataCollection(bundle);
            break;
        default:
            break;
        }

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        LogUtils.info("viewpager-->" + (viewpager != null));
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        // A limit equal to the page count keeps all pages in memory, so switching tabs does not
        // recreate them.
        viewpager.setOffscreenPageLimit(fragmentList.size());

    }

    private void createDataCollection(Bundle bundle) {
        tabSelected(1);
        fragmentCollectionData = new FragmentCollectionData();
        fragmentCollectionData.setArguments(bundle);
        fragmentList.add(fragmentCollectionData);
    }

    private void createBookCollection(Bundle bundle) {
        tabSelected(0);
        fragmentCollectionBook = new FragmentCollectionBook();
        fragmentCollectionBook.setArguments(bundle);
        fragmentList.add(fragmentCollectionBook);
    }

    private void requestData() {

    }

    private void refreshUI() {

    }

    /**
     * Highlights the tab for a pager position: 0 for books, 1 for data.
     */
    private void tabSelected(int position) {
        novelTv.setSelected(position == 0);
        dataTv.setSelected(position == 1);
    }

    /**
     * The false argument makes the pager jump without a smooth scroll animation.
     */
    public void setCurrentTab(int position) {
        tabSelected(position);
        viewpager.setCurrentItem(position, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_back:
            onBackPressed();
            break;
        case R.id.tv_novel:
            setCurrentTab(0);
            break;
        case R.id.tv_data:
            setCurrentTab(1);
            break;

        default:
            break;
        }

    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
        default:
            break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        tabSelected(position);
    }

}
