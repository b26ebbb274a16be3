/*
 * Lets the user replace their avatar with a photo from the camera or the gallery, then crops and
 * uploads it. The clicks launch camera or picker activities through the host Activity, so the host
 * must forward onActivityResult to this dialog. Every source goes into one working file in the
 * app's external files folder. The crop step overwrites that file and modificationAvatar uploads
 * it through ModificationAvatarUtil while a loading dialog shows. handleMessage parses the
 * returned user, saves it to preferences and the database, closes the dialog and passes the same
 * message on to the caller's handler.
 */
package com.ralnelin.jimihua.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Result;
import com.ralnelin.jimihua.been.User;
import com.ralnelin.jimihua.common.SharePreferenceUtils;
import com.ralnelin.jimihua.db.dao.UserDbUtil;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.ModificationAvatarUtil;
import com.ralnelin.jimihua.util.BitmapUtil;
import com.ralnelin.jimihua.util.FileUtils;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

import java.io.File;

/**
 * 修改头像对话框
 */
public class ModificationAvatarDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * The request codes are 3001 for gallery, 3002 for camera and 3003 for crop. The host must not
	 * reuse these values, or onActivityResult would misroute its own results.
	 */
	private static final int MODIFICATION_AVATAR_PHOTO = 3001;
	private static final int MODIFICATION_AVATAR_CAMERA = MODIFICATION_AVATAR_PHOTO + 1;
	private static final int MODIFICATION_AVATAR_CROP = MODIFICATION_AVATAR_CAMERA + 1;

	@ViewInject(id = R.id.tv_camera, click = "onClick")
	private TextView cameraTv;
	@ViewInject(id = R.id.tv_photo, click = "onClick")
	private TextView photoTv;

	private ModificationAvatarUtil modificationAvatarUtil;

	/**
	 * Kept as an Activity rather than a plain Context, because startActivityForResult is needed.
	 */
	private Activity context;

	private Animation animation;
	private File file; // 获取到的图片保存在此文件
	private Uri uri;

	private String nickname;
	private User user;
	private Handler activityHandler;

	private ReaderDialog readerDialog;

	public ModificationAvatarDialog(Activity context, User user, Handler activityHandler) {
		super(context, R.style.readerDialog);

		this.context = context;
		this.user = user;
		this.activityHandler = activityHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.dialog_modification_avatar, null);
		FinalActivity.initInjectedView(this, view);
		init();
		setContentView(view);
	}

	private void init() {

		readerDialog = new ReaderDialog(getContext(), R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");

		// This single file and uri serve as the camera output, the gallery copy target, and the
		// crop input and output. All three steps therefore overwrite the same image.jpg.
		file = new File(context.getExternalFilesDir(null), "image.jpg");
		uri = Uri.fromFile(file);
	}

	private void modificationAvatar(File avatarFile) {
		modificationAvatarUtil = new ModificationAvatarUtil(getHandler(), avatarFile);
		modificationAvatarUtil.execute();

		// The loading dialog opens after the task starts, and handleMessage closes it on any
		// reply.
		readerDialog.show();
		readerDialog.setAsyncTask(modificationAvatarUtil);

	}

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// Equal aspect values of 1 and 1 ask the cropper for a square image.
		intent.putExtra("aspectY", 1);

		// 裁剪结果写入此uri
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", "JPEG");

		// The cropped JPEG is written back to the same uri, so the crop result branch can read the
		// file directly.
		context.startActivityForResult(intent, MODIFICATION_AVATAR_CROP);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.info("requestCode-->" + requestCode + " resultCode-->" + resultCode + " data-->" + data);
		// Every branch requires RESULT_OK; a cancelled pick, capture or crop falls through and
		// does nothing.
		if (requestCode == MODIFICATION_AVATAR_PHOTO && resultCode == Activity.RESULT_OK) {

			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// A null or empty cursor ends the gallery flow silently, with no copy and no crop.
			if (cursor == null) return;
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			// The picked image is copied into the working file first, so the crop reads and writes
			// our own file rather than the gallery original.
			FileUtils.copyFile(picturePath, file.getPath());
			startPhotoZoom(uri);

			LogUtils.info("picturePath-->" + picturePath);
		} else if (requestCode == MODIFICATION_AVATAR_CAMERA && resultCode == Activity.RESULT_OK) {
			// The camera already wrote to uri through EXTRA_OUTPUT, so the file goes straight to
			// cropping.
			startPhotoZoom(uri);
		} else if (requestCode == MODIFICATION_AVATAR_CROP && resultCode == Activity.RESULT_OK) {

			BitmapUtil.getSmallBitmap(file.getPath());

			LogUtils.info("file.lenght-->" + FileUtils.formatFileSize(file.length()));

			// The upload uses the cropped file at its current path.
			modificationAvatar(file);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			context.startActivityForResult(intent, MODIFICATION_AVATAR_CAMERA);
			break;
		case R.id.tv_photo:
			Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			context.startActivityForResult(photoIntent, MODIFICATION_AVATAR_PHOTO);
			break;
		default:
			break;
		}

	}

	@Override
	public void handleMessage(Message msg) {

		// The loading dialog closes for every message, whatever its what code.
		if (readerDialog != null)
			readerDialog.dismiss();

		switch (msg.what) {
		case ModificationAvatarUtil.GET_MODIFICATION_AVATAR_CODE:
			if (msg.obj != null && msg.obj instanceof Result) {
				Result result = (Result) msg.obj;
				if (result.success) {
					showToast(R.string.modification_success);
					Gson gson = new Gson();
					// On success content holds the updated user as JSON, and it replaces the user
					// field.
					user = gson.fromJson(result.content, User.class);

					// 保存用户信息
					SharePreferenceUtils.putString(getContext(), "USER_CONFIG", "encryptId",
							user.encryptId);
					SharePreferenceUtils.putString(getContext(), "USER_CONFIG", "username",
							user.userName);

					UserDbUtil.saveOrUpdateUser(getContext(), user);
					dismiss(); // 关闭修改头像对话框

					// This is a direct synchronous call with the same Message, so the caller sees
					// what GET_MODIFICATION_AVATAR_CODE and the Result in obj.
					activityHandler.handleMessage(msg); // 通知调用方更新头像
				} else {
					showToast(result.errorMsg);
				}
			} else {
				showToast(R.string.modification_fail);
			}
			break;
		default:
			break;
		}

	}

}
