/*
 * Turns typed text into up to six short tags, shown as removable chips. On each text change,
 * formatInput strips spaces. A comma, full-width comma or newline splits the text into tags, and a
 * run of six characters becomes one tag. Either way, each tag is cut to six characters and the
 * field is cleared. The FlowLayout is rebuilt from tagList after every add or remove. getTags
 * joins the list with commas for the caller, whose listener gets the submit click.
 */
package com.ralnelin.jimihua.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.util.StringUtils;
import com.ralnelin.jimihua.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加标签dialog
 * 
 */
public class AddTagsDialog extends BaseDialog implements TextWatcher, View.OnClickListener {

    @ViewInject(id = R.id.ed_tags)
    private EditText tagsEd;
    @ViewInject(id = R.id.fl_tags, visibility = View.GONE)
    private FlowLayout tagsFl;
    @ViewInject(id = R.id.bt_cancle, click = "onClick")
    private Button cancelBt;
    @ViewInject(id = R.id.bt_tags_submit, click = "onClick")
    private Button submitBt;
    /**
     * Tags in the order they were added. Chip positions and getTags both follow this order.
     */
    private List<String> tagList = new ArrayList<String>();
    private View.OnClickListener onClickListener;
    private View view;
    /**
     * The caller's starting tags as one comma-separated string, parsed in init.
     */
    private String tags;

    public AddTagsDialog(Context context, View.OnClickListener onClickListener, View view, String tags) {
        super(context, R.style.readerDialog);
        this.onClickListener = onClickListener;
        this.view = view;
        if (this.view != null)
            this.view.setSelected(true);
        this.tags = tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mainView = View.inflate(getContext(), R.layout.dialog_add_tags, null);
        FinalActivity.initInjectedView(this, mainView);
        init();
        setContentView(mainView);
    }

    private void init() {
        tagsEd.addTextChangedListener(this);
        if (!StringUtils.isEmpty(tags)) {
            // A string without an ASCII comma is added whole as a single tag, with no
            // six-character cut. Otherwise formatInput splits and caps it as it does for typed
            // text.
            if (!tags.contains(",")) {
                addTag(tags);
            } else {

                formatInput(tags);
            }
        }
    }

    public String getTags() {
        // Joins the tags with commas and no trailing separator. For example, ["a","b"] gives "a,b"
        // and an empty list gives "".
        String tags = "";
        for (int i = 0;i < tagList.size();i++) {
            tags = tags + tagList.get(i) + (i == tagList.size() - 1 ? "" : ",");
        }
        return tags;
    }

    private void formatInput(String input) {
        if (input.contains(",") || input.contains("，") || input.contains("\n")) {
            // The character class matches an ASCII comma, a full-width comma or a newline. Empty
            // pieces such as the middle one in "a,,b" are skipped by the isEmpty check below.
            String[] tags = input.split("[,,，,\n]");
            if (tags.length > 0) {
                for (String tag : tags) {
                    // Pieces are dropped once six tags exist, and longer pieces are cut. For
                    // example, "abcdefgh,xy" gives "abcdef" and "xy".
                    if (!StringUtils.isEmpty(tag) && tagList.size() < 6) {
                        if (tag.length() > 6) {
                            tag = tag.substring(0, 6);
                        }
                        addTag(tag);
                    }
                }
            }
            // Clearing the field fires onTextChanged again with an empty string, which matches
            // neither branch, so nothing repeats.
            tagsEd.setText("");
        } else if (input.length() >= 6) {
            if (tagList.size() < 6) {
                String tag = input.substring(0, 6);
                addTag(tag);
            }
            tagsEd.setText("");
        }
    }

    private void removeTag(int position) {
        tagList.remove(position);
        refreshTags();
    }

    private void addTag(String tag) {
        tagList.add(tag);
        refreshTags();
    }

    private View createTagView(String tag, int position) {
        View view = View.inflate(getContext(), R.layout.item_tag, null);
        TextView tagTv = (TextView) view.findViewById(R.id.tv_tag);
        ImageView removeIv = (ImageView) view.findViewById(R.id.iv_remove);
        tagTv.setText(tag);
        // Each chip carries its index in tagList. onClick uses the index to remove that tag, and
        // refreshTags renumbers every chip after each change.
        removeIv.setTag(position);
        removeIv.setOnClickListener(this);
        return view;
    }

    private void refreshTags() {
        // All chips are dropped and rebuilt, so the position tags always match the current tagList
        // indices.
        tagsFl.removeAllViews();
        tagsFl.setVisibility(tagList.size() > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0;i < tagList.size();i++) {
            View view = createTagView(tagList.get(i), i);
            tagsFl.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancle:
                this.dismiss();
                break;
            case R.id.bt_tags_submit:
                // Leftover text is added as a tag before the listener runs, so a getTags call from
                // the listener includes it. This path skips the space removal and the six-tag cap.
                String tag = tagsEd.getText().toString();
                if (!StringUtils.isEmpty(tag)) {
                    addTag(tag);
                }
                if (onClickListener != null)
                    onClickListener.onClick(v);
                break;
            case R.id.iv_remove:
                int position = (Integer) v.getTag();
                removeTag(position);
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spaces are removed only for parsing. The field keeps showing them until formatInput
        // clears it.
        formatInput(s.toString().replaceAll(" ", ""));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void dismiss() {
        if (view != null)
            view.setSelected(false);
        super.dismiss();
    }
}
