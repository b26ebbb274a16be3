package com.ralnelin.jimihua.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.NormalDialog;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.activity.ProduceBookActivity;
import com.ralnelin.jimihua.been.Book;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.db.dao.BookCacheUtil;
import com.ralnelin.jimihua.fragment.BaseFragment;
import com.ralnelin.jimihua.logic.ChangeCopyrightBookUtil;
import com.ralnelin.jimihua.logic.DelBookUtil;
import com.ralnelin.jimihua.logic.ExportDataUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.widget.ReaderDialog;
import com.ralnelin.jimihua.widget.zxing.android.CaptureActivity;

/**
 * 发布列表的Item对话框
 *
 */
public class ProduceListBookDialog {

    private Handler uiHandler;
    private Activity activity;
    private String[] stringItems;
    private Book book;
    private int copyright = 0;
    private ReaderDialog readerDialog;
    private BaseFragment baseFragment;

    /**
     * Extra key under which the scan activity returns its decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * Marks the scan result in onActivityResult; results with any other request code are ignored.
     */
    private static final int REQUEST_CODE_SCAN = 0x0040;
    private ExportDataUtil exportDataUtil;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, before the message code is checked.
            readerDialog.dismiss();
            switch (msg.what) {
                //改变版权
                case ChangeCopyrightBookUtil.CHANGE_COPYRIGHT_BOOK:
                    // A null reply shows no toast here, unlike the delete case below.
                    if (msg.obj != null) {
                        Result result = (Result) msg.obj;
                        if (result.success) {
                            showToast(result.content);
                            // The local book and the cache change only after the server confirms,
                            // so a failed change leaves the list as it was.
                            book.copyright = copyright;
                            BookCacheUtil.getInstance().saveOrUpdate(book);
                            uiHandler.sendEmptyMessage(PublicField.REFRESH_DATA);
                        } else {
                            showToast(result.errorMsg);
                        }
                    }
                    break;
                //删除成功
                case DelBookUtil.DELETE_BOOK:
                    // A null reply is treated as a failed delete and shows delete_fail.
                    if (msg.obj != null) {
                        Result result = (Result) msg.obj;
                        if (result.success) {
                            showToast(result.content);
                            BookCacheUtil.getInstance().delete(book);
                            uiHandler.sendEmptyMessage(PublicField.REFRESH_DATA);
                        } else {
                            showToast(result.errorMsg);
                        }
                    } else {
                        showToast(R.string.delete_fail);
                    }
                    break;

                //导出数据
                case ExportDataUtil.EXPORT_DATA:
                    // An export does not touch the cache or uiHandler, so the list is not
                    // refreshed.
                    if (msg.obj != null) {
                        Result result = (Result) msg.obj;
                        if (result.success) {
                            showToast(result.content);
                        } else {
                            showToast(result.errorMsg);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public ProduceListBookDialog(BaseFragment baseFragment, Book book,
                                 Handler uiHandler) {
        this.baseFragment = baseFragment;
        this.activity = baseFragment.getActivity();
        this.book = book;
        this.uiHandler = uiHandler;
        readerDialog = new ReaderDialog(activity, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
    }

    public void ActionSheetDialogNoTitle() {
        final String editContent = getString(R.string.pop_edit_content);
        final String changePrivate = getString(R.string.pop_change_private);
        final String changePublic = getString(R.string.pop_change_public);
        final String delContent = getString(R.string.pop_del_content);
        final String exportData = getString(R.string.pop_export_data);

        switch (book.copyright) {
            case PublicField.COPYRIGHT_ORIGINAL_PUBLIC:
                stringItems = new String[]{editContent,
                        delContent, exportData, changePrivate};
                break;

            case PublicField.COPYRIGHT_ORIGINAL_PRIVATE:
                stringItems = new String[]{editContent, delContent,
                        exportData, changePublic};
                break;

            case PublicField.COPYRIGHT_RESHIPMENT_PUBLIC:
                stringItems = new String[]{editContent,
                        delContent, exportData};
                break;
            default:
                stringItems = new String[]{editContent, delContent};
                break;
        }

        final ActionSheetDialog dialog = new ActionSheetDialog(activity,
                stringItems, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {

            @Override
            public void onOperItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                LogUtils.info("parent-->" + parent.toString() + " view-->"
                        + view.toString() + " position-->" + position + " id-->" + id);

                // Matches the clicked label instead of the position, because each action sits at a
                // different position in the item sets above; for a private original book, position
                // 3 is change-to-public.
                if (editContent.equals(stringItems[position])) {
                    Intent intent = new Intent(activity,
                            ProduceBookActivity.class);
                    // Passing the book as an extra requires Book to be Serializable or Parcelable.
                    intent.putExtra("book", book);
                    activity.startActivity(intent);

                } else if (changePrivate.equals(stringItems[position])) {
                    changeCopyright();

                } else if (changePublic.equals(stringItems[position])) {
                    changeCopyright();

                } else if (delContent.equals(stringItems[position])) {
                    showDeleteDialog();

                } else if (exportData.equals(stringItems[position])) {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    // Started through the fragment, so the result arrives in the fragment's
                    // onActivityResult, which has to call this class's onActivityResult.
                    baseFragment.startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * 询问是否删除
     */
    private void showDeleteDialog() {
        final NormalDialog dialog = new NormalDialog(activity);

        BaseAnimatorSet mBasIn = new BounceTopEnter();
        BaseAnimatorSet mBasOut = new SlideBottomExit();
        dialog.setTitle(getString(R.string.delete_dialog_title));
        dialog.content(getString(R.string.delete_dialog_content))
                .style(1)
                .titleTextSize(23).showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();

        // The left button confirms and starts the delete; the right button only closes the dialog.
        dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
            @Override
            public void onBtnLeftClick() {
                dialog.dismiss();
                delBook();
            }
        });
        dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
            @Override
            public void onBtnRightClick() {
                dialog.dismiss();
            }
        });
    }

    //改变版权
    public void changeCopyright() {
        // Toggles between 0 and 1: 0 gives 1, 1 gives 0, and any other stored value also sends 0;
        // the value is sent as a string.
        copyright = 0;
        if (book.copyright == 0) {
            copyright = 1;
        } else if (book.copyright == 1) {
            copyright = 0;
        }

        ChangeCopyrightBookUtil changeCopyrightBookUtil = new ChangeCopyrightBookUtil(handler, book.bookId, "" + copyright);
        // The task is attached to the loading dialog before it runs and before the dialog is
        // shown.
        readerDialog.setAsyncTask(changeCopyrightBookUtil);
        changeCopyrightBookUtil.execute();
        readerDialog.show();
    }

    //删除
    public void delBook() {
        // The reply arrives in the handler under DELETE_BOOK, and the cache entry is removed only
        // on success.
        DelBookUtil delBookUtil = new DelBookUtil(handler, book.bookId);
        readerDialog.setAsyncTask(delBookUtil);
        delBookUtil.execute();
        readerDialog.show();
    }

    //导出数据
    private void exportData(String dataId, String rand) {
        // No loading dialog is shown here; the reply arrives in the handler under EXPORT_DATA.
        exportDataUtil = new ExportDataUtil(handler, dataId, rand);
        exportDataUtil.execute();
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int msg) {
        Toast.makeText(activity, getString(msg), Toast.LENGTH_SHORT).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.info("dialog onActivityResult-->" + (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null && book != null));
        // Export starts only for a successful scan that returned data while a book is set; rand is
        // the decoded text, which is null if the extra is absent.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null && book != null) {
            String rand = data.getStringExtra(DECODED_CONTENT_KEY);
            exportData(book.bookId, rand);
        }
    }
}
