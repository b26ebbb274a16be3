/*
 * Collects quotes to attach to a post. The caller's QuoteInfo list is kept by reference, so adding
 * and removing quotes here changes the caller's own list, which getQuoteIds returns. Tapping the
 * add row opens CollectionActivity for a result, which the host Activity must forward to
 * onActivityResult. Each returned BookCollect becomes a QuoteInfo in list. If it is new, it is
 * also kept in pickedQuotes, whose content strings getQuoteContent returns. Submit clicks go to
 * the caller's listener, and the anchor view stays selected until dismiss.
 */
package com.ralnelin.jimihua.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.CollectionActivity;
import com.ralnelin.jimihua.activity.ProduceIdeaActivity;
import com.ralnelin.jimihua.adapter.BookQuoteAdapter;
import com.ralnelin.jimihua.been.BookCollect;
import com.ralnelin.jimihua.been.QuoteInfo;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.QuotesListUtil;
import com.ralnelin.jimihua.widget.MaxHeightListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加引用dialog
 * 
 */
public class AddQuotesDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The request code that onActivityResult matches to accept a result from CollectionActivity.
     */
    private final int QUOTE_COLLECT = 258;

    @ViewInject(id = R.id.bt_cancle, click = "onClick")
    private Button cancelBt;
    @ViewInject(id = R.id.bt_quote_submit, click = "onClick")
    private Button submitBt;
    @ViewInject(id = R.id.ll_add_quote, click = "onClick")
    private LinearLayout addQuoteLl;
    @ViewInject(id = R.id.lv_quotes)
    private MaxHeightListView quotesLv;
    private BookQuoteAdapter adapter;
    private View.OnClickListener onClickListener;
    private QuotesListUtil quotesListUtil;
    /**
     * The constructor replaces this list with the caller's quoteInfos, which must not be null
     * because init calls isEmpty on it.
     */
    private List<QuoteInfo> list = new ArrayList<QuoteInfo>();
    /**
     * Holds only the quotes picked while this dialog is open. Quotes from the initial list have no
     * entry here, so getQuoteContent leaves them out.
     */
    private List<BookCollect> pickedQuotes = new ArrayList<BookCollect>();
    private Activity activity;
    private View view;

    public AddQuotesDialog(Activity activity, View.OnClickListener onClickListener, View view, List<QuoteInfo> quoteInfos) {
        super(activity, R.style.readerDialog);
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.view = view;
        // The anchor view is marked selected while the dialog exists, and dismiss clears the mark.
        if (this.view != null)
            this.view.setSelected(true);
        list = quoteInfos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mainView = View.inflate(getContext(), R.layout.dialog_add_quote, null);
        FinalActivity.initInjectedView(this, mainView);
        init();
        setContentView(mainView);
    }

    private void init() {
        // When the starting list is empty, no adapter is made here; refreshUI creates it on the
        // first addQuote.
        if (!list.isEmpty())
            refreshUI();
    }

    private void refreshUI() {
        if (adapter == null) {
            // The adapter shares this same list, so notifyDataSetChanged is enough after list
            // edits. It also gets this dialog as its click listener, so row close clicks arrive in
            // onClick.
            adapter = new BookQuoteAdapter(getContext(), list, this);
            quotesLv.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();

        }
    }

    private void addQuote(QuoteInfo quoteInfo) {
        // Quotes are unique by quoteId. A repeated pick adds nothing, to the list or to pickedQuotes,
        // and removeContent drops every match.
        if (!isExistQuote(quoteInfo)) {
            list.add(quoteInfo);
            refreshUI();
        }

    }

    public void removeQuote(int position) {
        // pickedQuotes is cleaned first, while the QuoteInfo at position is still in list and can
        // be read.
        removeContent(list.get(position));
        list.remove(position);
        refreshUI();
    }

    /**
     * A linear scan comparing quoteId with equals. The first match returns true, and an empty list
     * returns false.
     */
    public boolean isExistQuote(QuoteInfo quoteInfo) {
        for (int i = 0;i < list.size();i++) {
            if (list.get(i).quoteId.equals(quoteInfo.quoteId)) {
                return true;
            }
        }
        return false;
    }

    public void removeContent(QuoteInfo quoteInfo) {
        // 倒序遍历，删除元素后不会跳过下一个
        for (int i = pickedQuotes.size() - 1;i >= 0;i--) {
            // A BookCollect's dataId is the value that onActivityResult used as the QuoteInfo's
            // quoteId, so both lists share one key.
            if (pickedQuotes.get(i).dataId.equals(quoteInfo.quoteId)) {
                pickedQuotes.remove(i);
            }
        }
    }

    public List<QuoteInfo> getQuoteIds() {
        return list;
    }

    /**
     * The array follows pickedQuotes' order. For example, two picks A then B give {A.content,
     * B.content}, and no picks give an empty array.
     */
    public String[] getQuoteContent() {
        String[] quoteContents = new String[pickedQuotes.size()];
        for (int i = 0;i < pickedQuotes.size();i++) {
            quoteContents[i] = pickedQuotes.get(i).content;
        }
        return quoteContents;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Close icons carry their row position as an Integer tag. A click without a tag is
                // ignored.
                if (v.getTag() != null) {
                    int position = (Integer) v.getTag();
                    removeQuote(position);
                }
                break;
            case R.id.ll_add_quote:
                Intent intent = new Intent(activity, CollectionActivity.class);
                intent.putExtra(CollectionActivity.IS_QUOTE, true);
                // When the host is ProduceIdeaActivity, the collection screen is limited to the
                // ONLY_DATA quote type.
                if (activity instanceof ProduceIdeaActivity)
                    intent.putExtra(CollectionActivity.QUOTE_TYPE, CollectionActivity.ONLY_DATA);
                activity.startActivityForResult(intent, QUOTE_COLLECT);
                break;
            case R.id.bt_cancle:
                this.dismiss();
                break;
            case R.id.bt_quote_submit:
                if (onClickListener != null)
                    onClickListener.onClick(v);
                break;
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A result counts only when it has intent data and a
        // bookCollect extra.
        if (requestCode == QUOTE_COLLECT && data != null) {
            BookCollect bookCollect = (BookCollect) data.getSerializableExtra("bookCollect");
            if (bookCollect != null) {
                QuoteInfo quoteInfo;
                String bookName = "";
                // dataType 1 takes bookName and 2 takes ideaName. Any other type gets an empty
                // name.
                if (bookCollect.dataType == 1)
                    bookName = bookCollect.bookName;
                else if (bookCollect.dataType == 2)
                    bookName = bookCollect.ideaName;
                quoteInfo = new QuoteInfo(bookCollect.dataId, bookName, bookCollect.dataType);
                // This check has to come before addQuote. Once addQuote puts the quote in list,
                // the check would always find it, and pickedQuotes would never grow.
                if (!isExistQuote(quoteInfo))
                    pickedQuotes.add(bookCollect);
                addQuote(quoteInfo);
            }
        }

    }

    @Override
    public void dismiss() {
        // Clears the selected mark set in the constructor before the dialog closes.
        if (view != null)
            view.setSelected(false);
        super.dismiss();
    }
}
