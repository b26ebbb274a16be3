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
import com.ralnelin.jimihua.activity.ProduceIdeaActivity;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.db.dao.IdeaCacheUtil;
import com.ralnelin.jimihua.fragment.BaseFragment;
import com.ralnelin.jimihua.logic.ChangeCopyrightIdeaUtil;
import com.ralnelin.jimihua.logic.DelIdeaUtil;
import com.ralnelin.jimihua.logic.ExportDataUtil;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.PublicField;
import com.ralnelin.jimihua.widget.ReaderDialog;

/**
 * 发布列表的Item对话框
 * 
 *
 */
public class ProduceListIdeaDialog {

	private Handler uiHandler;
	private Activity activity;
	private String[] stringItems;
	private Idea idea;
	private int copyright = 0;
	private ReaderDialog readerDialog;
	private BaseFragment baseFragment;

	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final int REQUEST_CODE_SCAN = 0x0040;
	private ExportDataUtil exportDataUtil;

	/**
	 * Bound through the no-argument constructor to the looper of the thread that builds this
	 * object; both tasks report here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog for every reply, before the message code is checked.
			readerDialog.dismiss();
			switch (msg.what) {
			//改变版权
			case ChangeCopyrightIdeaUtil.CHANGE_COPYRIGHT_IDEA:
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					if (result.success) {
						showToast(result.content);
						// The local idea and the cache change only after the server confirms.
						idea.copyright = copyright;
						IdeaCacheUtil.getInstance().saveOrUpdate(idea);
						uiHandler.sendEmptyMessage(PublicField.REFRESH_DATA);
					} else {
						showToast(result.errorMsg);
					}
				}
				break;
			//删除成功
			case DelIdeaUtil.DELETE_IDEA:
				// A null reply is treated as a failed delete and shows delete_fail.
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					if (result.success) {
						showToast(result.content);
						IdeaCacheUtil.getInstance().delete(idea);
						uiHandler.sendEmptyMessage(PublicField.REFRESH_DATA);
					} else {
						showToast(result.errorMsg);
					}
				} else {
					showToast(R.string.delete_fail);
				}
				break;

			default:
				break;
			}
		};
	};

	public ProduceListIdeaDialog(BaseFragment baseFragment, Idea idea, Handler uiHandler) {
		this.activity = baseFragment.getActivity();
		this.baseFragment = baseFragment;
		this.idea = idea;
		this.uiHandler = uiHandler;
		readerDialog = new ReaderDialog(activity, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
	}

	public void ActionSheetDialogNoTitle() {
		final String editContent = getString(R.string.pop_edit_content);
		final String changePrivate = getString(R.string.pop_change_private);
		final String changePublic = getString(R.string.pop_change_public);
		final String delContent = getString(R.string.pop_del_content);

		// Only the two original cases offer a toggle; a reshipped public idea and any other value
		// both get just edit and delete.
		switch (idea.copyright) {
		case PublicField.COPYRIGHT_ORIGINAL_PUBLIC:
			stringItems = new String[] { editContent,
					delContent, changePrivate };
			break;

		case PublicField.COPYRIGHT_ORIGINAL_PRIVATE:
			stringItems = new String[] { editContent, delContent,
					changePublic };
			break;

		case PublicField.COPYRIGHT_RESHIPMENT_PUBLIC:
			stringItems = new String[] { editContent,
					delContent };
			break;
		default:
			stringItems = new String[] { editContent, delContent };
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
						+ view.toString() + " position-->" + position+ " id-->" + id);

				// Matches labels rather than positions, since the item sets differ; for a private
				// original idea, position 2 is change-to-public.
				if (editContent.equals(stringItems[position])) {
					Intent intent = new Intent(activity,
							ProduceIdeaActivity.class);
					// Passing the idea as an extra requires Idea to be Serializable or Parcelable.
					intent.putExtra("idea", idea);
					activity.startActivity(intent);

				} else if (changePrivate.equals(stringItems[position])) {
					changeCopyright();

				} else if (changePublic.equals(stringItems[position])) {
					changeCopyright();

				} else if (delContent.equals(stringItems[position])) {
					showDeleteDialog();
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
				delIdea();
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
	private void changeCopyright() {
		// 0 becomes 1, 1 becomes 0, and any other value sends 0; the result is sent to the server
		// as a string.
		copyright = 0;
		if (idea.copyright == 0) {
			copyright = 1;
		} else if (idea.copyright == 1) {
			copyright = 0;
		}

		ChangeCopyrightIdeaUtil changeCopyrightIdeaUtil = new ChangeCopyrightIdeaUtil(handler, idea.ideaId, "" + copyright);
		readerDialog.setAsyncTask(changeCopyrightIdeaUtil);
		changeCopyrightIdeaUtil.execute();
		readerDialog.show();

	}

	//删除
	private void delIdea() {
		// The reply arrives in the handler under DELETE_IDEA, and the cache entry is removed only
		// on success.
		DelIdeaUtil delIdeaUtil = new DelIdeaUtil(handler, idea.ideaId);
		readerDialog.setAsyncTask(delIdeaUtil);
		delIdeaUtil.execute();
		readerDialog.show();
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
}
